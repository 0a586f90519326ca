/*
 * Serializes an object tree to XML through a StAX XMLStreamWriter, letting presenters decide what
 * each object looks like. write goes through doWwrite, which builds the stream writer, to
 * writeDocument, which starts the document, visits the root as a typed node, then ends and closes
 * the writer. XmlVisitor receives every presenter callback (attributes, children, lists, maps,
 * text values) and turns it into start tags, attributes, text and end tags on the one shared
 * writer. StAX accepts attributes only right after a start tag, so presenters must add a node's
 * attributes before any of its children or text.
 */
package com.hcl.test.serialization.internal;

import com.hcl.test.serialization.presentation.ClosableIterator;
import com.hcl.test.serialization.presentation.ILocalValuePresenter;
import com.hcl.test.serialization.presentation.INodePresenter;
import com.hcl.test.serialization.presentation.IPresentationAttribute;
import com.hcl.test.serialization.presentation.IPresentationNode;
import com.hcl.test.serialization.presentation.IPresentationValue;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.IStringProvider;
import com.hcl.test.serialization.presentation.ITreePresenter;
import com.hcl.test.serialization.presentation.IValuePresenter;
import com.hcl.test.serialization.presentation.PresentationException;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Only the nested XmlVisitor produces XML; this outer class supplies the presenter, which it
 * passes to the superclass and later reads back as presenter, and it frames the document around
 * the visit.
 */
public class XmlSerializer extends AbstractSerializer {
   /**
    * Names and markers used by the visitor: item wraps each list entry, name carries a key in
    * item-key maps, value="null" marks a null list, map or value on the element currently open,
    * and an empty Null element stands for a null entry inside a list.
    */
   static final String LIST_ITEM = "item";
   static final String ATTR_NAME = "name";
   static final String ATTR_VALUE = "value";
   static final String VALUE_NULL = "null";
   static final String ELEMENT_NULL = "Null";

   /**
    * Walks one subtree. All visitors of one serialization share the same writer, but each holds
    * its own tree presenter for resolving objects, its own keyAttribute and its own CHARACTERS and
    * ATTRIBUTE helpers. A new visitor is made whenever a tree presenter takes over a subtree, so
    * every lookup below that point goes through that presenter.
    */
   private static class XmlVisitor implements IPresentationNode {
      /**
       * Shared by every visitor of the document; element nesting lives only in the writer's state,
       * so each start tag written on a path must be matched by exactly one end call on that same
       * path.
       */
      protected final XMLStreamWriter writer;
      /**
       * Answers requirePresenterFor for every object met by this visitor.
       */
      private final ITreePresenter presenter;
      /**
       * Set while a keyed item presents its own attributes: the key attribute is already written,
       * and an attribute of the item with the same name would repeat it.
       */
      private String keyAttribute;

      /**
       * Passes the given presenter through toTreePresenter so the field always holds an
       * ITreePresenter that requirePresenterFor can query.
       */
      public XmlVisitor(XMLStreamWriter writer, IPresenter presenter) {
         this.writer = writer;
         this.presenter = toTreePresenter(presenter);
      }

      @Override
      public ITreePresenter getTreePresenter() {
         return presenter;
      }

      /**
       * Returns a visitor on the same writer that resolves objects through the given presenter;
       * output keeps going into whichever element is open.
       */
      @Override
      public IPresentationNode using(IPresenter presenter) {
         return new XmlVisitor(writer, presenter);
      }

      /**
       * Asks the tree presenter which presenter handles node and fails with a
       * PresentationException naming the object when there is none, so callers never test for
       * null.
       */
      protected final IPresenter requirePresenterFor(Object node) {
         IPresenter subPresenter = presenter.getPresenter(node);
         if (subPresenter == null)
            throw new PresentationException("No presenter available for object " + node);

         return subPresenter;
      }

      /**
       * Resolves the presenter for node and writes it with no key attribute in force; typed
       * decides whether it gets its own element named by its type.
       */
      public void visitNode(Object node, boolean typed) {
         IPresenter subPresenter = requirePresenterFor(node);
         visitNode(node, typed, subPresenter);
      }

      protected final void visitNode(Object node, boolean typed, IPresenter subPresenter) {
         visitNode(node, typed, subPresenter, null);
      }

      /**
       * Core dispatch; the presenter kind picks the output. A tree presenter hands the node to a
       * new visitor that re-resolves it through that presenter, a value presenter writes text, and
       * anything else is cast to INodePresenter and called back with this visitor. keyAttribute is
       * overwritten with key first, so a plain visit (key null) stops suppressing attributes,
       * while include passes the current key along.
       */
      private void visitNode(Object node, boolean typed, IPresenter subPresenter, String key) {
         keyAttribute = key;
         try {
            if (subPresenter instanceof ITreePresenter) {
               // The sub visitor receives key as well, so an included object under a keyed item
               // still skips the key attribute when its presentation is delegated.
               final XmlVisitor subVisitor = new XmlVisitor(writer, (ITreePresenter) subPresenter);
               subVisitor.visitNode(node, typed, subVisitor.requirePresenterFor(node), key);
            } else if (subPresenter instanceof IValuePresenter) {
               // Example with type string T and text 42: typed gives <T>42</T>, untyped writes
               // just 42 into the open element.
               IValuePresenter valuePresenter = (IValuePresenter) subPresenter;
               // As for nodes, an untyped value goes straight into the element currently open.
               if (typed)
                  writer.writeStartElement(valuePresenter.getType(node));
               valuePresenter.present(node, CHARACTERS);
               if (typed)
                  writer.writeEndElement();
            } else {
               // Example with type string T: typed gives <T attrs>children</T>; untyped lets the
               // presenter add attributes and children straight onto the element already open,
               // which must still be in its start tag for any attributes it adds.
               INodePresenter nodePresenter = (INodePresenter) subPresenter;
               if (typed) {
                  writer.writeStartElement(nodePresenter.getType(node));
                  nodePresenter.present(node, this);
                  writer.writeEndElement();
               } else {
                  nodePresenter.present(node, this);
               }
            }
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Merges another object's presentation into the current node without a new element: its
       * presenter writes attributes and children onto the open element, and the current
       * keyAttribute carries over so a key attribute already written is not repeated.
       */
      @Override
      public void include(Object object) {
         visitNode(object, false, requirePresenterFor(object), keyAttribute);
      }

      /**
       * Same as include(Object), except that the caller picks the presenter instead of one being
       * looked up for the object.
       */
      @Override
      public void include(Object object, IPresenter localPresenter) {
         visitNode(object, false, localPresenter, keyAttribute);
      }

      /**
       * Single sink for every scalar attribute overload. A name equal to keyAttribute is dropped
       * because writeKeyedItem already wrote that attribute on this element and a second one would
       * be a duplicate; while keyAttribute is null nothing is dropped.
       */
      private void _addAttribute(String name, String value) {
         if (name.equals(keyAttribute))
            return;
         try {
            writer.writeAttribute(name, value);
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * A null value leaves the attribute out instead of writing an empty string.
       */
      @Override
      public void addAttribute(String name, String value) {
         if (value != null)
            _addAttribute(name, value);
      }

      /**
       * Renders value to one string through the shared ATTRIBUTE collector; if the presenter sets
       * nothing or only null, getValue returns null and the attribute is left out.
       */
      @Override
      public <S> void addAttribute(String name, S value, ILocalValuePresenter<? super S> presenter) {
         addAttribute(name, getValue(presenter, value));
      }

      @Override
      public void addAttribute(String name, Enum<?> value) throws PresentationException {
         if (value != null)
            _addAttribute(name, value.toString());
      }

      /**
       * The primitive overloads always write, since they cannot be null; the boxed and Enum
       * overloads skip null.
       */
      @Override
      public void addAttribute(String name, boolean value) throws PresentationException {
         _addAttribute(name, Boolean.toString(value));
      }

      @Override
      public void addAttribute(String name, int value) throws PresentationException {
         _addAttribute(name, Integer.toString(value));
      }

      @Override
      public void addAttribute(String name, long value) throws PresentationException {
         _addAttribute(name, Long.toString(value));
      }

      /**
       * Java's own number formatting is used, not a locale format, e.g. 1e10 becomes 1.0E10.
       */
      @Override
      public void addAttribute(String name, float value) throws PresentationException {
         _addAttribute(name, Float.toString(value));
      }

      @Override
      public void addAttribute(String name, double value) throws PresentationException {
         _addAttribute(name, Double.toString(value));
      }

      /**
       * Boxed values follow the same null rule as strings: null writes no attribute.
       */
      @Override
      public void addAttribute(String name, Boolean value) throws PresentationException {
         if (value != null)
            _addAttribute(name, value.toString());
      }

      @Override
      public void addAttribute(String name, Integer value) throws PresentationException {
         if (value != null)
            _addAttribute(name, value.toString());
      }

      @Override
      public void addAttribute(String name, Long value) throws PresentationException {
         if (value != null)
            _addAttribute(name, value.toString());

      }

      @Override
      public void addAttribute(String name, Float value) throws PresentationException {
         if (value != null)
            _addAttribute(name, value.toString());

      }

      @Override
      public void addAttribute(String name, Double value) throws PresentationException {
         if (value != null)
            _addAttribute(name, value.toString());
      }

      /**
       * A null child produces nothing, not even the named element. Otherwise the child is written
       * untyped inside an element called name, e.g. addChild("owner", x) gives <owner>…</owner>
       * with x's attributes and content placed directly on owner.
       */
      @Override
      public void addChild(String name, Object child) {
         if (child == null)
            return;

         try {
            writer.writeStartElement(name);
            visitNode(child, false);
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Like addChild, but the child keeps its type element: <name><T>…</T></name>, where T is the
       * type string from the child's presenter.
       */
      @Override
      public void addTypedChild(String name, Object child) throws PresentationException {
         if (child == null)
            return;
         try {
            writer.writeStartElement(name);
            visitNode(child, true);
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Writes list or map entries through one presenter, found from the first non-null entry and
       * reused for every later one, so the whole collection needs a single lookup and every entry
       * is presented by the first entry's presenter. Null entries become an empty Null element and
       * do not fix the presenter.
       */
      protected final class SameTypeNodeWriter<V> implements NodeWriter<V> {
         private final boolean typed;
         private IPresenter subPresenter;

         public SameTypeNodeWriter(boolean typed) {
            this.typed = typed;
         }

         @Override
         public void write(V object) throws XMLStreamException {
            if (object == null) {
               writer.writeEmptyElement(ELEMENT_NULL);
               return;
            }
            if (subPresenter == null)
               subPresenter = requirePresenterFor(object);

            visitNode(object, typed, subPresenter);
         }

      }

      /**
       * Resolves the presenter for each entry anew and always writes it typed, so entries of
       * different types each get their own type element.
       */
      protected final class TypedNodeWriter<V> implements NodeWriter<V> {
         @Override
         public void write(V object) {
            visitNode(object, true);
         }
      }

      /**
       * Named list whose entries are each written as a typed element through the presenter of the
       * first non-null entry, e.g. <name><T>…</T><T>…</T></name>.
       */
      @Override
      public void addChildList(String name, Iterable<?> childList) {
         writeChildList(name, childList, new SameTypeNodeWriter<Object>(true));
      }

      @Override
      public <E extends Exception> void addChildList(String name, ClosableIterator<?, E> childList) throws E {
         writeChildList(name, childList, new SameTypeNodeWriter<Object>(true));
      }

      /**
       * Typed variant: the presenter is looked up per entry instead of once for the whole list.
       */
      @Override
      public void addTypedChildList(String name, Iterable<?> childList) throws PresentationException {
         writeChildList(name, childList, new TypedNodeWriter<Object>());
      }

      @Override
      public <E extends Exception> void addTypedChildList(String name, ClosableIterator<?, E> childList)
         throws PresentationException, E {
         writeChildList(name, childList, new TypedNodeWriter<Object>());
      }

      /**
       * Opens the wrapper element, writes each entry through nw and closes the wrapper. A null
       * list gives a name element with value="null", an empty list gives an empty name element, so
       * the two cases remain distinguishable.
       */
      private <S> void writeChildList(String name, Iterable<? extends S> childList, NodeWriter<S> nw) {
         try {
            writer.writeStartElement(name);
            if (childList != null) {
               for (S node : childList) {
                  nw.write(node);
               }
            } else {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            }
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Iterator form of the method above. The iterator is closed in finally, so it is released
       * even when writing an entry throws; a null iterator is marked value="null" and nothing is
       * closed.
       */
      private <S, E extends Exception> void writeChildList(String name, ClosableIterator<? extends S, E> childList,
         NodeWriter<S> nw) throws E {
         try {
            writer.writeStartElement(name);
            if (childList != null) {
               try {
                  while (childList.hasNext()) {
                     nw.write(childList.next());
                  }
               } finally {
                  childList.close();
               }
            } else {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            }
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Writes the entries straight into the open element with no wrapper; a null list writes
       * nothing at all, unlike the named variants, which mark it with value="null".
       */
      @Override
      public void setAnonymousChildList(Iterable<?> children) throws PresentationException {
         try {
            writeAnonymousList(children, new SameTypeNodeWriter<Object>(true));
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      @Override
      public <E extends Exception> void setAnonymousChildList(ClosableIterator<?, E> children) throws E {
         try {
            writeAnonymousList(children, new SameTypeNodeWriter<Object>(true));
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      @Override
      public void setAnonymousTypedChildList(Iterable<?> children) throws PresentationException {
         try {
            writeAnonymousList(children, new TypedNodeWriter<Object>());
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      @Override
      public <E extends Exception> void setAnonymousTypedChildList(ClosableIterator<?, E> children) throws E {
         try {
            writeAnonymousList(children, new TypedNodeWriter<Object>());
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Static because it only drives nw, which carries its own reference to the visitor.
       */
      private static <S> void writeAnonymousList(Iterable<? extends S> childList, NodeWriter<S> nw) throws XMLStreamException {
         if (childList == null) {
            return;
         }
         for (S node : childList) {
            nw.write(node);
         }
      }

      /**
       * The iterator is closed in finally; a null iterator returns before the try, so no close is
       * attempted.
       */
      private static <S, E extends Exception> void writeAnonymousList(ClosableIterator<? extends S, E> childList, NodeWriter<S> nw)
         throws E, XMLStreamException {
         if (childList == null) {
            return;
         }
         try {
            while (childList.hasNext()) {
               nw.write(childList.next());
            }
         } finally {
            childList.close();
         }
      }

      /**
       * Each entry becomes an element named by its key string, with the value written untyped
       * inside it, e.g. {a→x} gives <name><a>…x…</a></name>; the key strings therefore have to be
       * valid XML element names. The value presenter comes from the first non-null value.
       */
      @Override
      public <K, V> void addChildMap(String name, Map<K, V> childMap, IStringProvider<? super K> keyProvider)
         throws PresentationException {
         writeChildMap(name, childMap, keyProvider, new SameTypeNodeWriter<V>(false), new ElementKeyPresenter());
      }

      @Override
      public <K, V> void addChildMapItemKeys(String name, Map<K, V> childMap,
         IStringProvider<? super K> keyProvider) throws PresentationException {
         // Same as addChildMap, but each key sits in the name attribute of an item element, e.g.
         // <name><item name="a">…</item></name>, so any string can serve as a key.
         writeChildMap(name, childMap, keyProvider, new SameTypeNodeWriter<V>(false), new ItemKeyPresenter());
      }

      /**
       * Values keep their type element inside the key element: <name><a><T>…</T></a></name>, with
       * the presenter looked up per value.
       */
      @Override
      public <K, V> void addTypedChildMap(String name, Map<K, V> childMap, IStringProvider<? super K> keyProvider)
         throws PresentationException {
         writeChildMap(name, childMap, keyProvider, new TypedNodeWriter<V>(), new ElementKeyPresenter());
      }

      @Override
      public <K, V> void addTypedChildMapItemKeys(String name, Map<K, V> childMap,
         IStringProvider<? super K> keyProvider) throws PresentationException {
         writeChildMap(name, childMap, keyProvider, new TypedNodeWriter<V>(), new ItemKeyPresenter());
      }

      /**
       * Opens the per-entry element only; writeChildMap closes it after the value, so each
       * presentKey call must open exactly one element.
       */
      protected final class ElementKeyPresenter implements KeyPresenter {
         @Override
         public void presentKey(String name) throws XMLStreamException {
            writer.writeStartElement(name);
         }
      }

      /**
       * The name attribute is written right after the start tag, before the value writer adds
       * anything, which is the only point where StAX accepts it.
       */
      protected final class ItemKeyPresenter implements KeyPresenter {
         @Override
         public void presentKey(String name) throws XMLStreamException {
            writer.writeStartElement(LIST_ITEM);
            writer.writeAttribute(ATTR_NAME, name);
         }
      }

      /**
       * Per entry, kp opens the key element, nw writes the value into it, and the element is
       * closed here. A null value under SameTypeNodeWriter gives <a><Null/></a>, and a null map
       * gives the name element with value="null". Entries follow the map's own iteration order.
       */
      private <K, V> void writeChildMap(String name, Map<? extends K, V> childMap, IStringProvider<K> keyProvider,
         NodeWriter<V> nw, KeyPresenter kp) {
         try {
            writer.writeStartElement(name);
            if (childMap != null) {
               for (Entry<? extends K, V> entry : childMap.entrySet()) {
                  kp.presentKey(keyProvider.getString(entry.getKey()));
                  nw.write(entry.getValue());
                  writer.writeEndElement();
               }
            } else {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            }
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Opens the element for one map entry; the caller writes the value into it and then closes
       * it.
       */
      private interface KeyPresenter {
         void presentKey(String name) throws XMLStreamException;
      }

      /**
       * Writes one collection entry into the open element; XMLStreamException goes up to the list
       * or map writer that wraps it.
       */
      private interface NodeWriter<V> {
         void write(V object) throws XMLStreamException;
      }

      /**
       * Looks up the presenter for node, then writes it as a keyed item.
       */
      protected final void writeKeyedItem(Object node, String key, String value) {
         writeKeyedItem(node, key, value, requirePresenterFor(node));
      }

      /**
       * Writes node as its own typed element carrying key=value, e.g. key id and value x give <T
       * id="x">…</T>. The attribute goes right after the start tag. For node presenters
       * keyAttribute stays set while presenting, so the node's own attribute of that name is
       * skipped instead of being written twice, and it is cleared before the end tag. A tree
       * presenter passes the whole item to a sub visitor, which re-resolves node.
       */
      protected final void writeKeyedItem(Object node, String key, String value, IPresenter subPresenter) {
         try {
            if (subPresenter instanceof ITreePresenter) {
               final XmlVisitor subVisitor = new XmlVisitor(writer, (ITreePresenter) subPresenter);
               subVisitor.writeKeyedItem(node, key, value);
            } else if (subPresenter instanceof IValuePresenter) {
               IValuePresenter valuePresenter = (IValuePresenter) subPresenter;
               writer.writeStartElement(valuePresenter.getType(node));
               writer.writeAttribute(key, value);
               valuePresenter.present(node, CHARACTERS);
               writer.writeEndElement();
            } else {
               INodePresenter nodePresenter = (INodePresenter) subPresenter;
               writer.writeStartElement(nodePresenter.getType(node));
               writer.writeAttribute(key, value);
               keyAttribute = key;
               nodePresenter.present(node, this);
               keyAttribute = null;
               writer.writeEndElement();
            }
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Keeps null as null, so the list writers can mark a missing map with value="null" instead
       * of calling entrySet on it.
       */
      protected static <K, V> Iterable<Entry<K, V>> mapAsIterable(Map<K, V> map) {
         return map != null ? map.entrySet() : null;
      }

      /**
       * Writes each map entry as a keyed item, with the presenter resolved from the first non-null
       * value and reused. A null value becomes a Null element carrying the key attribute, e.g.
       * <Null id="k"/> when keyAttributeName is id, so the key is still recorded.
       */
      protected final class SameTypeKeyedItemWriter<K, V> implements NodeWriter<Entry<K, V>> {
         private final String keyAttributeName;
         private final IStringProvider<? super K> keyProvider;
         private IPresenter subPresenter;

         public SameTypeKeyedItemWriter(String keyAttributeName, IStringProvider<? super K> keyProvider) {
            this.keyAttributeName = keyAttributeName;
            this.keyProvider = keyProvider;
         }

         @Override
         public void write(Entry<K, V> entry) throws XMLStreamException {
            V object = entry.getValue();
            String keyValue = keyProvider.getString(entry.getKey());
            if (object == null) {
               writer.writeStartElement(ELEMENT_NULL);
               writer.writeAttribute(keyAttributeName, keyValue);
               writer.writeEndElement();
               return;
            }
            if (subPresenter == null)
               subPresenter = requirePresenterFor(object);

            writeKeyedItem(object, keyAttributeName, keyValue, subPresenter);
         }
      }

      /**
       * Resolves the presenter per value and has no special case for a null value; the value goes
       * to the lookup as it is.
       */
      protected final class TypedKeyedItemWriter<K, V> implements NodeWriter<Entry<K, V>> {
         private final String keyAttributeName;
         private final IStringProvider<? super K> keyProvider;

         public TypedKeyedItemWriter(String keyAttributeName, IStringProvider<? super K> keyProvider) {
            this.keyAttributeName = keyAttributeName;
            this.keyProvider = keyProvider;
         }

         @Override
         public void write(Entry<K, V> entry) {
            writeKeyedItem(entry.getValue(), keyAttributeName, keyProvider.getString(entry.getKey()));
         }
      }

      /**
       * Writes a map as a named list of keyed items: {x→v} with keyAttributeName id gives <name><T
       * id="x">…</T></name>, and a null map gives the name element with value="null".
       */
      @Override
      public <K, V> void addChildList(String name, Map<K, V> childMap, String keyAttributeName,
         IStringProvider<? super K> keyProvider) throws PresentationException {
         writeChildList(name, mapAsIterable(childMap), new SameTypeKeyedItemWriter<K, V>(keyAttributeName, keyProvider));
      }

      @Override
      public <K, V> void addTypedChildList(String name, Map<K, V> childMap, String keyAttributeName,
         IStringProvider<? super K> keyProvider) throws PresentationException {
         writeChildList(name, mapAsIterable(childMap), new TypedKeyedItemWriter<K, V>(keyAttributeName, keyProvider));
      }

      /**
       * Iterable forms of the map writers: each element is both the key source, through
       * keyProvider, and the value, e.g. elements p and q with keys a and b give
       * <name><a>…p…</a><b>…q…</b></name>.
       */
      @Override
      public <S> void addChildMap(String name, Iterable<S> childList, IStringProvider<? super S> keyProvider)
         throws PresentationException {
         writeChildMap(name, childList, keyProvider, new SameTypeNodeWriter<S>(false), new ElementKeyPresenter());
      }

      @Override
      public <S> void addChildMapItemKeys(String name, Iterable<S> childList, IStringProvider<? super S> keyProvider) throws PresentationException {
         writeChildMap(name, childList, keyProvider, new SameTypeNodeWriter<S>(false), new ItemKeyPresenter());
      }

      @Override
      public <S, E extends Exception> void addChildMap(String name, ClosableIterator<S, E> childList,
         IStringProvider<? super S> keyProvider) throws PresentationException, E {
         writeChildMap(name, childList, keyProvider, new SameTypeNodeWriter<S>(false), new ElementKeyPresenter());
      }

      @Override
      public <S, E extends Exception> void addChildMapItemKeys(String name, ClosableIterator<S, E> childList, IStringProvider<? super S> keyProvider) throws PresentationException, E {
         writeChildMap(name, childList, keyProvider, new SameTypeNodeWriter<S>(false), new ItemKeyPresenter());
      }

      @Override
      public <S> void addTypedChildMap(String name, Iterable<S> childList, IStringProvider<? super S> keyProvider)
         throws PresentationException {
         writeChildMap(name, childList, keyProvider, new TypedNodeWriter<S>(), new ElementKeyPresenter());
      }

      @Override
      public <S> void addTypedChildMapItemKeys(String name, Iterable<S> childList, IStringProvider<? super S> keyProvider) throws PresentationException {
         writeChildMap(name, childList, keyProvider, new TypedNodeWriter<S>(), new ItemKeyPresenter());
      }

      @Override
      public <S, E extends Exception> void addTypedChildMap(String name, ClosableIterator<S, E> childList,
         IStringProvider<? super S> keyProvider) throws PresentationException, E {
         writeChildMap(name, childList, keyProvider, new TypedNodeWriter<S>(), new ElementKeyPresenter());
      }

      @Override
      public <S, E extends Exception> void addTypedChildMapItemKeys(String name, ClosableIterator<S, E> childList,
         IStringProvider<? super S> keyProvider) throws PresentationException, E {
         writeChildMap(name, childList, keyProvider, new TypedNodeWriter<S>(), new ItemKeyPresenter());
      }

      /**
       * Same layout as the map form, except that the key string is computed from the element
       * itself.
       */
      private <S, E extends Exception> void writeChildMap(String name, Iterable<S> childList,
         IStringProvider<? super S> keyProvider, NodeWriter<S> nw, KeyPresenter kp) {
         try {
            writer.writeStartElement(name);
            if (childList != null) {
               for (S node : childList) {
                  kp.presentKey(keyProvider.getString(node));
                  nw.write(node);
                  writer.writeEndElement();
               }
            } else {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            }
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Iterator form: the iterator is closed in finally after the last entry or on failure; a
       * null iterator is marked value="null".
       */
      private <S, E extends Exception> void writeChildMap(String name, ClosableIterator<S, E> childList,
         IStringProvider<? super S> keyProvider, NodeWriter<S> nw, KeyPresenter kp) throws E {
         try {
            writer.writeStartElement(name);
            if (childList != null) {
               try {
                  while (childList.hasNext()) {
                     S node = childList.next();
                     kp.presentKey(keyProvider.getString(node));
                     nw.write(node);
                     writer.writeEndElement();
                  }
               } finally {
                  childList.close();
               }
            } else {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            }
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }

      }

      /**
       * A multi-valued attribute is written as a child element, not as an XML attribute: ["a","b"]
       * gives <name><item>a</item><item>b</item></name>, and a null collection gives the name
       * element with value="null". Opening that element ends the parent's start tag, so StAX no
       * longer accepts scalar attributes for the parent afterwards.
       */
      @Override
      public void addAttribute(String name, Iterable<String> elements) {
         try {
            writer.writeStartElement(name);
            if (elements != null) {
               for (String str : elements) {
                  writer.writeStartElement(LIST_ITEM);
                  writer.writeCharacters(str);
                  writer.writeEndElement();
               }
            } else {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            }
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Iterator form of the string list; the iterator is closed in finally, also when writing
       * fails.
       */
      @Override
      public <E extends Exception> void addAttribute(String name, ClosableIterator<String, E> elements) throws E {
         try {
            writer.writeStartElement(name);
            if (elements == null) {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            } else {
               try {
                  for (; elements.hasNext();) {
                     String str = elements.next();
                     writer.writeStartElement(LIST_ITEM);
                     writer.writeCharacters(str);
                     writer.writeEndElement();
                  }
               } finally {
                  elements.close();
               }
            }
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Each element is turned into text by presenter through CHARACTERS inside its own item
       * element; the presenter decides what a null element writes.
       */
      @Override
      public <S> void addAttribute(String name, Iterable<S> elements, ILocalValuePresenter<? super S> presenter) {
         try {
            writer.writeStartElement(name);
            if (elements != null) {
               for (S s : elements) {
                  writer.writeStartElement(LIST_ITEM);
                  presenter.present(s, CHARACTERS);
                  writer.writeEndElement();
               }
            } else {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            }
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      @Override
      public <S, E extends Exception> void addAttribute(String name, ClosableIterator<S, E> elements,
         ILocalValuePresenter<? super S> presenter) throws E {
         try {
            writer.writeStartElement(name);
            if (elements == null) {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            } else {
               try {
                  for (; elements.hasNext();) {
                     S s = elements.next();
                     writer.writeStartElement(LIST_ITEM);
                     presenter.present(s, CHARACTERS);
                     writer.writeEndElement();
                  }
               } finally {
                  elements.close();
               }
            }
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Map-valued attribute: each entry becomes an element named by its key with the value as
       * text, e.g. {k→1} gives <name><k>1</k></name>.
       */
      @Override
      public <K, V> void addAttribute(String name, Map<K, V> value, IStringProvider<? super K> keyProvider,
         ILocalValuePresenter<? super V> valuePresenter) throws PresentationException {
         try {
            writer.writeStartElement(name);
            if (value != null) {
               for (Entry<K, V> entry : value.entrySet()) {
                  writer.writeStartElement(keyProvider.getString(entry.getKey()));
                  valuePresenter.present(entry.getValue(), CHARACTERS);
                  writer.writeEndElement();
               }
            } else {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            }
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Same, but keys go into name attributes of item elements: <name><item
       * name="k">1</item></name>.
       */
      @Override
      public <K, V> void addAttributeItemKeys(String name, Map<K, V> value, IStringProvider<? super K> keyProvider,
         ILocalValuePresenter<? super V> valuePresenter) throws PresentationException {
         try {
            writer.writeStartElement(name);
            if (value != null) {
               for (Entry<K, V> entry : value.entrySet()) {
                  writer.writeStartElement(LIST_ITEM);
                  writer.writeAttribute(ATTR_NAME, keyProvider.getString(entry.getKey()));
                  valuePresenter.present(entry.getValue(), CHARACTERS);
                  writer.writeEndElement();
               }
            } else {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            }
            writer.writeEndElement();
         } catch (XMLStreamException e) {
            throw new PresentationException(e);
         }
      }

      /**
       * Value sink that writes into whatever element is open: scalars become text, null becomes
       * value="null" on that element, and arrays and collections add children. It reads writer
       * through the enclosing visitor at call time, so being initialised before the constructor
       * assigns writer does no harm.
       */
      private final IPresentationValue CHARACTERS = new IPresentationValue() {

         // Only valid while the open element is still in its start tag; after text or a child,
         // StAX rejects the attribute and the error surfaces as PresentationException.
         private void setNull() {
            try {
               writer.writeAttribute(ATTR_VALUE, VALUE_NULL);
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         private void setValueAsCharacters(String value) {
            try {
               writer.writeCharacters(value);
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         // Scalar rule shared by the setters below: null gives value="null" on the open element,
         // anything else its text form, e.g. 7 gives 7.
         @Override
         public void setValue(String value) {
            if (value == null)
               setNull();
            else
               setValueAsCharacters(value);
         }

         // Arrays write one item element per entry, with the scalar rule inside, e.g. {"a", null}
         // gives <item>a</item><item value="null"/>. A null array marks the open element itself
         // with value="null"; an empty array writes nothing.
         @Override
         public void setValue(String[] values) {
            try {
               if (values != null) {
                  for (String element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public void setValue(Enum<?> value) {
            if (value == null)
               setNull();
            else
               setValueAsCharacters(value.toString());
         }

         @Override
         public void setValue(Enum<?>[] values) {
            try {
               if (values != null) {
                  for (Enum<?> element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public void setStringValues(Iterable<String> values) {
            try {
               if (values != null) {
                  for (String s : values) {
                     writer.writeStartElement("item");
                     setValue(s);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public <E extends Exception> void setStringValues(ClosableIterator<String, E> values) throws E {
            try {
               if (values == null) {
                  setNull();
               } else {
                  try {
                     while (values.hasNext()) {
                        writer.writeStartElement("item");
                        setValue(values.next());
                        writer.writeEndElement();
                     }
                  } finally {
                     values.close();
                  }
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public void setValue(Integer value) {
            if (value == null)
               setNull();
            else
               setValueAsCharacters(value.toString());
         }

         @Override
         public void setValue(Integer[] values) {
            try {
               if (values != null) {
                  for (Integer element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public void setValue(Long value) {
            if (value == null)
               setNull();
            else
               setValueAsCharacters(value.toString());
         }

         @Override
         public void setValue(Long[] values) {
            try {
               if (values != null) {
                  for (Long element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public void setValue(Float value) {
            if (value == null)
               setNull();
            else
               setValueAsCharacters(value.toString());
         }

         @Override
         public void setValue(Float[] values) {
            try {
               if (values != null) {
                  for (Float element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public void setValue(Double value) {
            if (value == null)
               setNull();
            else
               setValueAsCharacters(value.toString());
         }

         @Override
         public void setValue(Double[] values) {
            try {
               if (values != null) {
                  for (Double element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public void setValue(Boolean value) {
            if (value == null)
               setNull();
            else
               setValueAsCharacters(value.toString());
         }

         @Override
         public void setValue(Boolean[] values) {
            try {
               if (values != null) {
                  for (Boolean element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         // Primitive setters have no null case and always write text, e.g. 3 gives 3; their arrays
         // still wrap each entry in item.
         @Override
         public void setValue(int value) {
            setValueAsCharacters(Integer.toString(value));
         }

         @Override
         public void setValue(int[] values) {
            try {
               if (values != null) {
                  for (int element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public void setValue(long value) {
            setValueAsCharacters(Long.toString(value));
         }

         @Override
         public void setValue(long[] values) {
            try {
               if (values != null) {
                  for (long element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public void setValue(float value) {
            setValueAsCharacters(Float.toString(value));
         }

         @Override
         public void setValue(float[] values) {
            try {
               if (values != null) {
                  for (float element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public void setValue(double value) {
            setValueAsCharacters(Double.toString(value));
         }

         @Override
         public void setValue(double[] values) {
            try {
               if (values != null) {
                  for (double element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         @Override
         public void setValue(boolean value) {
            setValueAsCharacters(Boolean.toString(value));
         }

         @Override
         public void setValue(boolean[] values) {
            try {
               if (values != null) {
                  for (boolean element : values) {
                     writer.writeStartElement("item");
                     setValue(element);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         // A non-null object is presented untyped, so its attributes and children land on the open
         // element; setTypedValue instead writes it inside an element named by its type.
         @Override
         public void setValue(Object value) {
            if (value == null)
               setNull();
            else
               visitNode(value, false);
         }

         @Override
         public void setTypedValue(Object value) {
            if (value == null)
               setNull();
            else
               visitNode(value, true);
         }

         // Lets a local presenter choose the setter calls on this same sink; a null value never
         // reaches the presenter.
         @Override
         public <T> void setValue(T value, ILocalValuePresenter<? super T> presenter) {
            if (value == null)
               setNull();
            else
               presenter.present(value, this);
         }

         // Each entry is written as its own typed element with no item wrapper, which is the same
         // output as setTypedValue(Object[]).
         @Override
         public void setValue(Object[] values) {
            if (values != null) {
               for (Object element : values) {
                  visitNode(element, true);
               }
            } else {
               setNull();
            }
         }

         @Override
         public void setTypedValue(Object[] values) {
            if (values != null) {
               for (Object element : values) {
                  visitNode(element, true);
               }
            } else {
               setNull();
            }
         }

         // With a local presenter each entry gets an item element, and the presenter is called
         // even for null entries.
         @Override
         public <T> void setValue(T[] values, ILocalValuePresenter<? super T> presenter) {
            try {
               if (values != null) {
                  for (T element : values) {
                     writer.writeStartElement("item");
                     presenter.present(element, this);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         // Entries are written as typed elements with no wrapper; a null collection marks the open
         // element with value="null".
         @Override
         public void setValue(Iterable<?> values) {
            if (values != null) {
               for (Object s : values) {
                  visitNode(s, true);
               }
            } else {
               setNull();
            }
         }

         @Override
         public void setTypedValue(Iterable<?> values) {
            if (values != null) {
               for (Object s : values) {
                  visitNode(s, true);
               }
            } else {
               setNull();
            }

         }

         @Override
         public <T> void setValue(Iterable<T> values, ILocalValuePresenter<? super T> presenter) {
            try {
               if (values != null) {
                  for (T s : values) {
                     writer.writeStartElement("item");
                     presenter.present(s, this);
                     writer.writeEndElement();
                  }
               } else {
                  setNull();
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         // The iterator is closed in finally; a null iterator is marked value="null" and nothing
         // is closed.
         @Override
         public <E extends Exception> void setValue(ClosableIterator<?, E> values) throws E {
            if (values == null) {
               setNull();
            } else {
               try {
                  while (values.hasNext()) {
                     visitNode(values.next(), true);
                  }
               } finally {
                  values.close();
               }
            }
         }

         @Override
         public <E extends Exception> void setTypedValue(ClosableIterator<?, E> values) throws E {
            if (values == null) {
               setNull();
            } else {
               try {
                  while (values.hasNext()) {
                     visitNode(values.next(), true);
                  }
               } finally {
                  values.close();
               }
            }
         }

         @Override
         public <T, E extends Exception> void setValue(ClosableIterator<T, E> values,
            ILocalValuePresenter<? super T> presenter) throws E {
            try {
               if (values == null) {
                  setNull();
               } else {
                  try {
                     while (values.hasNext()) {
                        writer.writeStartElement("item");
                        presenter.present(values.next(), this);
                        writer.writeEndElement();
                     }
                  } finally {
                     values.close();
                  }
               }
            } catch (XMLStreamException e) {
               throw new PresentationException(e);
            }
         }

         // Writes the map's entries as keyed items directly into the open element; a null map
         // marks that element with value="null".
         @Override
         public <K, V> void setList(Map<K, V> map, String keyAttributeName, IStringProvider<? super K> keyProvider)
            throws PresentationException {
            writeList(mapAsIterable(map), new SameTypeKeyedItemWriter<K, V>(keyAttributeName, keyProvider));
         }

         @Override
         public <K, V> void setTypedList(Map<K, V> map, String keyAttributeName, IStringProvider<? super K> keyProvider)
            throws PresentationException {
            writeList(mapAsIterable(map), new TypedKeyedItemWriter<K, V>(keyAttributeName, keyProvider));
         }

         // Anonymous list inside a value. Stream errors from the entry writers are wrapped here
         // because NodeWriter declares XMLStreamException.
         private <S> void writeList(Iterable<? extends S> childList, NodeWriter<S> nw) {
            if (childList != null) {
               try {
                  for (S node : childList) {
                     nw.write(node);
                  }
               } catch (XMLStreamException e) {
                  throw new PresentationException(e);
               }
            } else {
               setNull();
            }
         }
      };

      /**
       * Collects one attribute string: ATTRIBUTE is reset, filled by presenter and read back. The
       * collector belongs to the visitor and is reused, so the string has to be taken before
       * another getValue call on the same visitor.
       */
      private <T> String getValue(ILocalValuePresenter<T> presenter, T value) {
         ATTRIBUTE.reset();
         presenter.present(value, ATTRIBUTE);
         return ATTRIBUTE.getValue();
      }

      /**
       * Single-slot collector: each setter overwrites val, so the last non-null call wins. The
       * boxed, String and Enum setters ignore null, which leaves val null after reset and makes
       * the caller drop the attribute.
       */
      protected class Attribute implements IPresentationAttribute {

         private String val;

         public void reset() {
            val = null;
         }

         public String getValue() {
            return val;
         }

         @Override
         public void setValue(boolean value) {
            val = Boolean.toString(value);
         }

         @Override
         public void setValue(int value) {
            val = Integer.toString(value);
         }

         @Override
         public void setValue(long value) {
            val = Long.toString(value);
         }

         @Override
         public void setValue(float value) {
            val = Float.toString(value);
         }

         @Override
         public void setValue(double value) {
            val = Double.toString(value);
         }

         @Override
         public void setValue(Boolean value) {
            if (value != null)
               val = value.toString();
         }

         @Override
         public void setValue(Integer value) {
            if (value != null)
               val = value.toString();
         }

         @Override
         public void setValue(Long value) {
            if (value != null)
               val = value.toString();
         }

         @Override
         public void setValue(Float value) {
            if (value != null)
               val = value.toString();
         }

         @Override
         public void setValue(Double value) {
            if (value != null)
               val = value.toString();
         }

         @Override
         public void setValue(String value) {
            if (value != null)
               val = value;
         }

         @Override
         public void setValue(Enum<?> value) {
            if (value != null)
               val = value.toString();
         }
      }

      /**
       * One collector per visitor, reused by every getValue call on it.
       */
      private final Attribute ATTRIBUTE = new Attribute();
   }

   /**
    * The presenter goes to the superclass; writeDocument reads it back as presenter for the root
    * visitor.
    */
   public XmlSerializer(IPresenter presenter) {
      super(presenter);
   }

   /**
    * Only stream errors raised outside the visitor reach the XMLStreamException handler, since the
    * visitor already wraps its own as PresentationException. When the Writer itself failed, the
    * IOException cause is rethrown directly. The root is written typed by writeDocument.
    */
   @Override
   public final void write(Object root, Writer writer, boolean typedRoot) throws IOException {
      try {
         doWwrite(root, writer);
      } catch (PresentationException e) {
         throw e;
      } catch (XMLStreamException e) {
         if (e.getCause() instanceof IOException)
            throw (IOException) e.getCause();
         throw new PresentationException(e);
      }
   }

   /**
    * Creates a new XMLOutputFactory per call. Namespace repairing is off, so element and attribute
    * names go out exactly as presenters give them and no namespace declarations are added.
    */
   protected void doWwrite(Object root, Writer writer) throws XMLStreamException {
      XMLOutputFactory factory = XMLOutputFactory.newInstance();
      factory.setProperty(XMLOutputFactory.IS_REPAIRING_NAMESPACES, Boolean.FALSE);
      XMLStreamWriter xmlWriter = factory.createXMLStreamWriter(writer);

      writeDocument(root, xmlWriter);
   }

   /**
    * Writes the XML declaration, the root as a typed element and the end of the document, which
    * under StAX closes any start tags still open. close then releases the stream writer; StAX
    * leaves the underlying Writer open.
    */
   protected final void writeDocument(Object root, XMLStreamWriter writer) throws XMLStreamException {
      writer.writeStartDocument();
      XmlVisitor visitor = new XmlVisitor(writer, presenter);
      visitor.visitNode(root, true);
      writer.writeEndDocument();
      writer.close();
   }
}
