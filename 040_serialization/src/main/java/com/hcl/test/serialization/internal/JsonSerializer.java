/*
 * Writes an object graph as JSON by asking a tree presenter for the presenter of each node and
 * letting that presenter call back into a visitor that emits pair names, values, objects and
 * arrays. The public write method wraps the target writer, builds a JsonWriter, runs one visitor
 * over the root and then completes the writer. The nested JsonVisitor serves both as the node
 * callback and the value callback, and every visitor created during one write shares the same
 * JsonWriter, so callbacks must arrive in output order. Each named method writes its pair name
 * before its value. Null collections and maps become JSON null, and closable iterators are closed
 * in finally blocks.
 */
package com.hcl.test.serialization.internal;

import com.hcl.test.serialization.parser.json.JsonWriter;
import com.hcl.test.serialization.presentation.ClosableIterator;
import com.hcl.test.serialization.presentation.ILocalValuePresenter;
import com.hcl.test.serialization.presentation.INodePresenter;
import com.hcl.test.serialization.presentation.IPresentationNode;
import com.hcl.test.serialization.presentation.IPresentationValue;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.IStringProvider;
import com.hcl.test.serialization.presentation.ITreePresenter;
import com.hcl.test.serialization.presentation.IValuePresenter;
import com.hcl.test.serialization.presentation.PresentationException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>A serializer which produces JSON output.</p>
 * <p>The output is produced through the visitor pattern, meaning
 * that the information that will appear on the output is defined by
 * the object {@link IPresenter} associated with a given node.</p>
 * <p>The mapping between output fields and the data model is not 
 * defined by the serializer: it is resolved by the presenter you 
 * supply. Several different output representations can therefore
 * be produced for the same data model by providing different presenters.</p>
 * <p>For instance, by invoking <code>addChild</code> an attribute named
 * with the <code>name</code> parameter is added to the object of the
 * parent node, and the child is written as its value.</p>
 * <p>Lists presented with <code>addChildList</code> or
 * <code>setValue(Iterable)</code> are written as JSON arrays; the typed
 * variants such as <code>addTypedChildList</code> also write the type
 * of each element.</p>
 */
public class JsonSerializer extends AbstractSerializer
{

  
  /**
   * Pair name under which the setAnonymous list methods write their array, so an anonymous list
   * still appears as a named attribute of the enclosing object.
   */
  static final String CHILDREN_ATTR_NAME = "children";
  public static final String ATTR_TYPE = "__type";
  /**
   * Pair name used for the value of a typed node whose presenter is a value presenter; the value
   * sits next to the type field, e.g. {"<typeField>": "<type>", "value": 5}.
   */
  static final String ATTR_VALUE = "value";
  
  /**
   * <p>Constructs a new serializer using the given presenter.</p>
   * @param presenter the presenter used for the root object
   */
  public JsonSerializer(IPresenter presenter)
  {
    super(presenter);
  }


  /**
   * The root is visited with isValue true, so a node presenter's attributes are wrapped in their
   * own JSON object; typedRoot decides whether that object also carries the type field.
   */
  public void write(Object root, Writer writer, boolean typedRoot) throws IOException
  {
    PrintWriter printWriter;
    // A PrintWriter is used directly; any other Writer is wrapped once so the JsonWriter always
    // receives a PrintWriter.
    if (writer instanceof PrintWriter)
    {
      printWriter = (PrintWriter)writer;
    }
    else
    {
      printWriter = new PrintWriter(writer);
    }
    
    // Goes through the overridable factory rather than the constructor, so a subclass can change
    // how tokens are emitted without touching the traversal.
    JsonWriter jsonWriter = createJsonWriter(printWriter);
    JsonVisitor visitor = new JsonVisitor(jsonWriter, presenter);
    visitor.visitNode(root, true, typedRoot);
    // Called only after the root visit returns, so the JsonWriter is completed once per write
    // call, after the last token of the tree.
    jsonWriter.complete();
  }

  /**
   * Hook for subclasses; the default simply wraps the PrintWriter chosen by write.
   */
  protected JsonWriter createJsonWriter(PrintWriter printWriter)
  {
    return new JsonWriter(printWriter);
  }


  /**
   * Thrown by visitNode when a value presenter is met where only attributes may be written
   * (isValue false). The include methods catch it and turn it into a PresentationException.
   * Because it is unchecked, it can pass through presenter code that does not declare it.
   */
  protected static class UnpresentableValueInContextException extends RuntimeException
  {
    private static final long serialVersionUID = -3997691048952180513L;
  };
  
  /**
   * Visitor handed to presenters. It holds the shared JsonWriter and the tree presenter used to
   * resolve sub presenters. Attribute calls and value calls both go straight to the same writer,
   * so the visitor keeps no state of its own about where in the document it is.
   */
  private static class JsonVisitor implements IPresentationNode, IPresentationValue
  {

    public JsonVisitor(JsonWriter writer, IPresenter presenter)
    {
      this.writer = writer;
      // The presenter passed in is turned into a tree presenter by the base class helper, so
      // lookups for child nodes always go through treePresenter.
      this.treePresenter = toTreePresenter(presenter);
    }


    @Override
    public ITreePresenter getTreePresenter()
    {
      return treePresenter;
    }


    /**
     * Returns a fresh visitor on the same JsonWriter, so output continues in the same stream while
     * lookups for nested nodes switch to the given presenter.
     */
    @Override
    public IPresentationNode using(IPresenter presenter)
    {
      return new JsonVisitor(writer, presenter);
    }

    private final JsonWriter writer;
    private final ITreePresenter treePresenter;

    /**
     * Resolves the presenter for a node through the tree presenter; a null result is reported as a
     * PresentationException naming the node instead of failing later on a cast.
     */
    protected final IPresenter requirePresenterFor(Object node)
    {
      IPresenter subPresenter = treePresenter.getPresenter(node);
      if (subPresenter == null)
      {
        throw new PresentationException("No presenter available for object " + node);
      }
      return subPresenter;
    }

    /**
     * Convenience entry that performs the lookup first; write, include and the typed list and
     * child methods all come through here.
     */
    public void visitNode(Object node, boolean isValue, boolean typed)
    {
      visitNode(node, isValue, typed, requirePresenterFor(node));
    }

    /**
     * Dispatches on the presenter kind. A tree presenter switches to a new visitor and repeats the
     * lookup inside it. A value presenter writes a single JSON value, or a {type, value} object
     * when typed. Any other presenter is treated as a node presenter that writes attributes.
     */
    protected final void visitNode(Object node, boolean isValue, boolean typed, IPresenter subPresenter)
    {
      // The node is looked up again inside the sub tree presenter, so a tree presenter can
      // delegate whole subtrees to another presenter hierarchy while still writing to the same
      // stream.
      if (subPresenter instanceof ITreePresenter)
      {
        JsonVisitor subVisitor = new JsonVisitor(writer, (ITreePresenter)subPresenter);
        subVisitor.visitNode(node, isValue, typed);
      }
      else if (subPresenter instanceof IValuePresenter)
      {
        // isValue false means the caller wants attributes merged into an object that is already
        // open, which a bare value cannot provide.
        if (!isValue)
        {
          throw new UnpresentableValueInContextException();
        }
        else
        {
          IValuePresenter valuePresenter = (IValuePresenter)subPresenter;
          // A typed value becomes an object, e.g. a type field "t" and type "Num" for 5 give
          // {"t":"Num","value":5}. The pair name must be written before present so the presenter's
          // value lands under "value".
          if (typed)
          {
            this.writer.startObject();
            addAttribute(this.treePresenter.getTypeField(), valuePresenter.getType(node));
            this.writer.writePairName(ATTR_VALUE);
            valuePresenter.present(node, this);
            this.writer.endObject();
          }
          else
          {
            valuePresenter.present(node, this);
          }
        }
      }
      else
      {
        // Presenters that are neither tree nor value presenters are cast here, so any other kind
        // fails with a ClassCastException.
        INodePresenter nodePresenter = (INodePresenter)subPresenter;
        // As a value, the node opens its own object. When included (isValue false), its attributes
        // go into the object the caller already opened, merging the two nodes' attributes.
        if (isValue)
        {
          this.writer.startObject();
        }

        // The type attribute is written before present runs, so it is always the first pair of the
        // node's object.
        if (typed)
        {
          addAttribute(this.treePresenter.getTypeField(), nodePresenter.getType(node));
        }
        nodePresenter.present(node, this);

        if (isValue)
        {
          this.writer.endObject();
        }
      }
      
    }

    /**
     * Merges the attributes of another object into the object being written; the object's
     * presenter is looked up through the tree presenter and must not be a value presenter.
     */
    @Override
    public void include(Object object)
    {
      try
      {
        visitNode(object, false, false);
      }
      catch (UnpresentableValueInContextException e)
      {
        throw new PresentationException("The presenter for an included object cannot be a value builder");
      }
    }

    /**
     * Same as include(Object) but bypasses the lookup and uses the given presenter for the object.
     */
    @Override
    public void include(Object object, IPresenter localPresenter)
    {
      try
      {
        visitNode(object, false, false, localPresenter);
      }
      catch (UnpresentableValueInContextException e)
      {
        throw new PresentationException("The presenter for an included object cannot be a value builder");
      }
    }

    /**
     * Each typed addAttribute overload writes the pair name and then the value, so it is only
     * valid while an object is open.
     */
    @Override
    public void addAttribute(String name, boolean b) throws PresentationException
    {
      this.writer.writePairName(name);
      this.writer.writeValue(b);
    }

    /**
     * Each setValue overload writes a bare value with no pair name, so it is only valid where a
     * value is expected, such as right after a pair name or inside an array.
     */
    @Override
    public void setValue(boolean b)
    {
      this.writer.writeValue(b);
    }

    @Override
    public void addAttribute(String name, int i) throws PresentationException
    {
      this.writer.writePairName(name);
      this.writer.writeValue(i);
    }

    @Override
    public void setValue(int i)
    {
      this.writer.writeValue(i);
    }

    @Override
    public void addAttribute(String name, long l) throws PresentationException
    {
      this.writer.writePairName(name);
      this.writer.writeValue(l);
    }

    @Override
    public void setValue(long l)
    {
      this.writer.writeValue(l);
    }

    @Override
    public void addAttribute(String name, float f) throws PresentationException
    {
      this.writer.writePairName(name);
      this.writer.writeValue(f);
    }

    @Override
    public void setValue(float f)
    {
      this.writer.writeValue(f);
    }
    @Override
    public void addAttribute(String name, double d) throws PresentationException
    {
      this.writer.writePairName(name);
      this.writer.writeValue(d);
    }

    @Override
    public void setValue(double d)
    {
      this.writer.writeValue(d);
    }

    @Override
    public void addAttribute(String name, Boolean b) throws PresentationException
    {
      this.writer.writePairName(name);
      this.writer.writeValue(b);
    }

    @Override
    public void setValue(Boolean b)
    {
      this.writer.writeValue(b);
    }

    @Override
    public void addAttribute(String name, Integer i) throws PresentationException
    {
      this.writer.writePairName(name);
      this.writer.writeValue(i);
    }

    @Override
    public void setValue(Integer i)
    {
      this.writer.writeValue(i);
    }

    @Override
    public void addAttribute(String name, Long l) throws PresentationException
    {
      this.writer.writePairName(name);
      this.writer.writeValue(l);
    }

    @Override
    public void setValue(Long l)
    {
      this.writer.writeValue(l);
    }

    @Override
    public void addAttribute(String name, Float f) throws PresentationException
    {
      this.writer.writePairName(name);
      this.writer.writeValue(f);
    }

    @Override
    public void setValue(Float f)
    {
      this.writer.writeValue(f);
    }
    @Override
    public void addAttribute(String name, Double d) throws PresentationException
    {
      this.writer.writePairName(name);
      this.writer.writeValue(d);
    }

    @Override
    public void setValue(Double d)
    {
      this.writer.writeValue(d);
    }

    @Override
    public void addAttribute(String name, String s)
    {
      this.writer.writePairName(name);
      this.writer.writeValue(s);
    }

    @Override
    public void setValue(String s)
    {
      this.writer.writeValue(s);
    }

    @Override
    public void addAttribute(String name, Enum<?> e)
        throws PresentationException
    {
      this.writer.writePairName(name);
      this.writer.writeValue(e);
    }
    
    @Override
    public void setValue(Enum<?> e)
    {
      this.writer.writeValue(e);
    }

    /**
     * The pair name is written first, and the local presenter is then expected to write the value
     * through this visitor's setValue methods.
     */
    @Override
    public <S> void addAttribute(String name, S value, ILocalValuePresenter<? super S> presenter)
    {
      this.writer.writePairName(name);
      presenter.present(value, this);
    }

    @Override
    public <T> void setValue(T value, ILocalValuePresenter<? super T> presenter)
    {
      presenter.present(value, this);
    }

    /**
     * A null child is written as JSON null with no presenter lookup. Otherwise the child is
     * visited as an untyped value, so a node presenter gives a nested object.
     */
    @Override
    public void addChild(String name, Object child)
    {
      this.writer.writePairName(name);
      if (child == null)
      {
        this.writer.writeNull();
      }
      else
      {
        visitNode(child, true, false);
      }
    }

    /**
     * Like addChild without a pair name, for use in value positions such as array elements.
     */
    @Override
    public void setValue(Object value)
    {
      if (value == null)
      {
        this.writer.writeNull();
      }
      else
      {
        visitNode(value, true, false);
      }
    }

    /**
     * Same as addChild but the child is visited as typed, so its object or {type, value} wrapper
     * carries the type field.
     */
    @Override
    public void addTypedChild(String name, Object child)
    {
      this.writer.writePairName(name);
      if (child == null)
      {
        this.writer.writeNull();
      }
      else
      {
        visitNode(child, true, true);
      }
    }

    @Override
    public void setTypedValue(Object value)
    {
      if (value == null)
      {
        this.writer.writeNull();
      }
      else
      {
        visitNode(value, true, true);
      }
    }

    /**
     * Writes the list as a JSON array in which the presenter found for the first non-null element
     * is reused for all later elements.
     */
    @Override
    public void addChildList(String name, Iterable<?> childList)
    {
      this.writer.writePairName(name);
      if (childList == null)
      {
        this.writer.writeNull();
      }
      else
      {
        writeSameTypeNodeList(childList);
      }
    }

    @Override
    public void setValue(Iterable<?> values)
    {
      if (values == null)
      {
        this.writer.writeNull();
      }
      else
      {
        writeSameTypeNodeList(values);
      }
    }

    /**
     * Closable iterator variant; the iterator is closed by writeSameTypeNodeList even when writing
     * fails, and the iterator's own exception type passes through unchanged.
     */
    @Override
    public <E extends Exception> void addChildList(String name, ClosableIterator<?, E> childList) throws E
    {
      this.writer.writePairName(name);
      if (childList == null)
      {
        this.writer.writeNull();
      }
      else
      {
        writeSameTypeNodeList(childList);
      }
    }

    @Override
    public <E extends Exception> void setValue(ClosableIterator<?, E> values) throws E
    {
      if (values == null)
      {
        this.writer.writeNull();
      }
      else
      {
        writeSameTypeNodeList(values);
      }
    }
    
    /**
     * Unlike addChildList, each element gets its own presenter lookup and type field, so mixed
     * element types are written correctly.
     */
    @Override
    public void addTypedChildList(String name, Iterable<?> childList)
    {
      this.writer.writePairName(name);
      if (childList == null)
      {
        this.writer.writeNull();
      }
      else
      {
        writeTypedNodeList(childList);
      }
    }

    @Override
    public void setTypedValue(Iterable<?> values)
    {
      if (values == null)
      {
        this.writer.writeNull();
      }
      else
      {
        writeTypedNodeList(values);
      }
    }

    @Override
    public <E extends Exception> void addTypedChildList(
        String name,
        ClosableIterator<?, E> childList) throws E
    {
      this.writer.writePairName(name);
      if (childList == null)
      {
        this.writer.writeNull();
      }
      else
      {
        writeTypedNodeList(childList);
      }
    }

    @Override
    public <E extends Exception> void setTypedValue(
        ClosableIterator<?, E> values) throws E
    {
      if (values == null)
      {
        this.writer.writeNull();
      }
      else
      {
        writeTypedNodeList(values);
      }
    }
    
    @Override
    public <S> void addAttribute(
        String name,
        Iterable<S> elements,
        ILocalValuePresenter<? super S> presenter)
    {
      this.writer.writePairName(name);
      setValue(elements, presenter);
    }

    /**
     * Elements, nulls included, are handed to the local presenter as they are. A null iterable
     * gives JSON null and an empty one gives [].
     */
    @Override
    public <T> void setValue(Iterable<T> values, ILocalValuePresenter<? super T> presenter)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (T s : values)
        {
          presenter.present(s, this);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    @Override
    public <S, E extends Exception> void addAttribute(
        String name,
        ClosableIterator<S, E> elements,
        ILocalValuePresenter<? super S> presenter)
        throws E
    {
      this.writer.writePairName(name);
      setValue(elements, presenter);
    }

    @Override
    public <T, E extends Exception> void setValue(
        ClosableIterator<T, E> values,
        ILocalValuePresenter<? super T> presenter)
        throws E
    {
      // A null iterator is written as JSON null and is not closed, since there is nothing to
      // close.
      if (values == null)
      {
        this.writer.writeNull();
      }
      else {
        this.writer.startArray();
        // The finally block closes the iterator even if the presenter or the iterator throws. In
        // that case endArray is skipped and the exception propagates with the array left open.
        try
        {
          while (values.hasNext())
          {
            T s = values.next();
            presenter.present(s, this);
          }
        }
        finally
        {
          values.close();
        }
        this.writer.endArray();
      }
    }

    @Override
    public void addAttribute(String name, Iterable<String> elements)
    {
      this.writer.writePairName(name);
      setStringValues(elements);
    }
    
    /**
     * Each string is written directly as a JSON value without any presenter lookup.
     */
    @Override
    public void setStringValues(Iterable<String> values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (String v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    @Override
    public <E extends Exception> void addAttribute(
        String name,
        ClosableIterator<String, E> elements)
        throws E
    {
      this.writer.writePairName(name);
      setStringValues(elements);
    }
    
    @Override
    public <E extends Exception> void setStringValues(
        ClosableIterator<String, E> values)
        throws E
    {
      // The iterator is closed in the finally block whether or not every string was written.
      if (values == null)
      {
        this.writer.writeNull();
      }
      else
      {
        this.writer.startArray();
        try
        {
          while (values.hasNext())
          {
            String str = values.next();
            this.writer.writeValue(str);
          }
        }
        finally
        {
          values.close();
        }
        this.writer.endArray();
      }
    }

    /**
     * An anonymous list is still written under the pair name "children", so it needs an open
     * object like any other attribute.
     */
    @Override
    public void setAnonymousChildList(Iterable<?> childList) throws PresentationException
    {
      addChildList(CHILDREN_ATTR_NAME, childList);
    }

    @Override
    public <E extends Exception> void setAnonymousChildList(ClosableIterator<?, E> childList) throws PresentationException, E
    {
      addChildList(CHILDREN_ATTR_NAME, childList);
    }

    @Override
    public void setAnonymousTypedChildList(Iterable<?> childList) throws PresentationException
    {
      addTypedChildList(CHILDREN_ATTR_NAME, childList);
    }

    @Override
    public <E extends Exception> void setAnonymousTypedChildList(ClosableIterator<?, E> childList) throws PresentationException, E
    {
      addTypedChildList(CHILDREN_ATTR_NAME, childList);
    }
    
    /**
     * Every element goes through its own lookup and is written as a typed value.
     */
    private void writeTypedNodeList(Iterable<?> nodes)
    {
      this.writer.startArray();
      for (Object node : nodes)
      {
        visitNode(node, true, true);
      }
      this.writer.endArray();
    }

    /**
     * The iterator is closed in the finally block even when visiting an element throws; endArray
     * then does not run.
     */
    private <E extends Exception> void writeTypedNodeList(ClosableIterator<?, E> nodes) throws E
    {
      this.writer.startArray();
      try
      {
      while (nodes.hasNext())
      {
        visitNode(nodes.next(), true, true);
      }
      }
      finally
      {
        nodes.close();
      }
      this.writer.endArray();
    }
    
    /**
     * The presenter is resolved once, from the first non-null element, and reused for the rest.
     * For example, [null, a, b] writes null, looks up P for a, then writes a and b both with P
     * even if b's class differs. Nulls before and after are written as JSON null.
     */
    private void writeSameTypeNodeList(Iterable<?> nodes)
    {
      this.writer.startArray();
      Iterator<?> it = nodes.iterator();
      while (it.hasNext())
      {
        Object elem = it.next();
        if (elem == null)
        {
          this.writer.writeNull();
        }
        else
        {
          IPresenter subPresenter = requirePresenterFor(elem);
          visitNode(elem, true, false, subPresenter);
          // The inner loop drains the rest of the iterator, so the outer loop only ever advances
          // past leading nulls.
          while (it.hasNext())
          {
            elem = it.next();
            if (elem == null)
            {
              this.writer.writeNull();
            }
            else
            {
              visitNode(elem, true, false, subPresenter);
            }
          }
          // The iterator is exhausted at this point; break leaves the outer loop without another
          // lookup path being reached.
          break;
        }
      }
      this.writer.endArray();
    }

    /**
     * Same first-non-null presenter caching as the Iterable variant. The close in finally runs
     * whether the loop ends normally or by an exception from an element's presenter.
     */
    private <E extends Exception> void writeSameTypeNodeList(ClosableIterator<?, E> nodes) throws E
    {
      this.writer.startArray();
      try
      {
      while (nodes.hasNext())
      {
        Object elem = nodes.next();
        if (elem == null)
        {
          this.writer.writeNull();
        }
        else
        {
          IPresenter subPresenter = requirePresenterFor(elem);
          visitNode(elem, true, false, subPresenter);
          while (nodes.hasNext())
          {
            elem = nodes.next();
            if (elem == null)
            {
              this.writer.writeNull();
            }
            else
            {
              visitNode(elem, true, false, subPresenter);
            }
          }
          break;
        }
      }
      }
      finally
      {
        nodes.close();
      }
      this.writer.endArray();
    }

    /**
     * Strategy for writing one map or keyed value. isValue chooses whether the value opens its own
     * object (true) or merges its attributes into an object the caller has opened (false).
     */
    @FunctionalInterface
    private interface NodeWriter<V>
    {
      void write(V object, boolean isValue);
    }
    
    /**
     * Writer that reuses one presenter for all values of a single map or list. A new instance is
     * created per call, so the cached presenter never leaks between collections. The presenter is
     * resolved from the first object passed to write, whatever that object is.
     */
    protected final class SameTypeNodeWriter<V> implements NodeWriter<V>
    {
      /**
       * <p>The presenter for the elements of the same type.</p>
       * <p>This will be eventually found, the first time the
       * method {@link #write(Object, boolean)} is called.</p>
       */
      private IPresenter subPresenter;

      @Override
      public void write(V object, boolean role)
      {
        if (this.subPresenter == null)
        {
          this.subPresenter = requirePresenterFor(object);
        }
        visitNode(object, role, false, this.subPresenter);
      }
    }
    
    /**
     * Writer that looks up each value's presenter on its own and writes it with the type field.
     */
    protected final class TypedNodeWriter<V> implements NodeWriter<V>
    {
      @Override
      public void write(V object, boolean role)
      {
        visitNode(object, role, true);
      }
    }
    
    /**
     * Writes a JSON object whose pair names come from the key provider and whose values are the
     * map's values, with the value presenter resolved once.
     */
    @Override
    public <K, V> void addChildMap(
        String name,
        Map<K, V> childMap,
        IStringProvider<? super K> keyProvider)
        throws PresentationException
    {
      this.writer.writePairName(name);
      writeMap(childMap, keyProvider, new SameTypeNodeWriter<V>());
    }


    /**
     * Produces the same output as addChildMap in this serializer.
     */
    @Override
    public <K, V> void addChildMapItemKeys(
        String name,
        Map<K, V> childMap,
        IStringProvider<? super K> keyProvider)
        throws PresentationException
    {
      this.writer.writePairName(name);
      writeMap(childMap, keyProvider, new SameTypeNodeWriter<V>());
    }


    @Override
    public <K, V> void addTypedChildMap(
        String name,
        Map<K, V> childMap,
        IStringProvider<? super K> keyProvider)
        throws PresentationException
    {
      // Same object layout as addChildMap, but each value is written typed with its own presenter
      // lookup.
      this.writer.writePairName(name);
      writeMap(childMap, keyProvider, new TypedNodeWriter<V>());
    }


    @Override
    public <K, V> void addTypedChildMapItemKeys(
        String name,
        Map<K, V> childMap,
        IStringProvider<? super K> keyProvider)
        throws PresentationException
    {
      this.writer.writePairName(name);
      writeMap(childMap, keyProvider, new TypedNodeWriter<V>());
    }
    
    /**
     * Pairs follow the map's entry iteration order. If the key provider returns the same string
     * for two keys, both pairs are written under that name.
     */
    private <K,V> void writeMap(
        Map<K, V> childMap,
        IStringProvider<? super K> keyProvider,
        NodeWriter<V> nw
        )
    {
      if (childMap != null)
      {
        this.writer.startObject();
        for (Map.Entry<K, V> entry : childMap.entrySet())
        {
          this.writer.writePairName(keyProvider.getString(entry.getKey()));
          nw.write(entry.getValue(), true);
        }
        this.writer.endObject();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    /**
     * Writes the map as an array of objects, each holding the key under keyAttributeName followed
     * by the value's attributes. For example, {k1 -> a} with "id" gives [{"id":"k1", ...a's
     * attributes}].
     */
    @Override
    public <K, V> void addChildList(
        String name,
        Map<K, V> childMap,
        String keyAttributeName,
        IStringProvider<? super K> keyProvider)
        throws PresentationException
    {
      this.writer.writePairName(name);
      writeMap(childMap, keyAttributeName, keyProvider, new SameTypeNodeWriter<V>());
    }


    /**
     * List form of a map written in a value position, so no pair name is written first.
     */
    @Override
    public <K, V> void setList(
        Map<K, V> map,
        String keyAttributeName,
        IStringProvider<? super K> keyProvider)
        throws PresentationException
    {
      writeMap(map, keyAttributeName, keyProvider, new SameTypeNodeWriter<V>());
    }
    

    @Override
    public <K, V> void addTypedChildList(
        String name,
        Map<K, V> childMap,
        String keyAttributeName,
        IStringProvider<? super K> keyProvider)
        throws PresentationException
    {
      this.writer.writePairName(name);
      writeMap(childMap, keyAttributeName, keyProvider, new TypedNodeWriter<V>());
    }

    @Override
    public <K, V> void setTypedList(
        Map<K, V> map,
        String keyAttributeName,
        IStringProvider<? super K> keyProvider)
        throws PresentationException
    {
      writeMap(map, keyAttributeName, keyProvider, new TypedNodeWriter<V>());
    }
    

    /**
     * Each entry opens its own object, writes the key pair, then lets the node writer add the
     * value's attributes into that same object.
     */
    private <K, V> void writeMap(
        Map<K, V> childMap,
        String keyAttributeName,
        IStringProvider<? super K> keyProvider,
        NodeWriter<V> nw)
    {
      if (childMap != null)
      {
        this.writer.startArray();
        for (Map.Entry<K, V> entry : childMap.entrySet())
        {
          this.writer.startObject();
          this.writer.writePairName(keyAttributeName);
          this.writer.writeValue(keyProvider.getString(entry.getKey()));
          // false makes the value merge its attributes into the entry object. A value presenter
          // here throws UnpresentableValueInContextException, which this path does not convert.
          nw.write(entry.getValue(), false);
          this.writer.endObject();
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    /**
     * The key of each JSON pair is derived from the element itself by the key provider, and the
     * element is written as the pair's value.
     */
    @Override
    public <S> void addChildMap(
        String name,
        Iterable<S> childList,
        IStringProvider<? super S> keyProvider)
        throws PresentationException
    {
      writeChildMap(
          name,
          childList,
          keyProvider,
          new SameTypeNodeWriter<S>());
    }


    @Override
    public <S> void addChildMapItemKeys(
        String name,
        Iterable<S> childList,
        IStringProvider<? super S> keyProvider)
        throws PresentationException
    {
      writeChildMap(
          name,
          childList,
          keyProvider,
          new SameTypeNodeWriter<S>());
    }


    @Override
    public <S, E extends Exception> void addChildMap(
        String name,
        ClosableIterator<S, E> childList,
        IStringProvider<? super S> keyProvider)
        throws PresentationException,
            E
    {
      writeChildMap(
          name,
          childList,
          keyProvider,
          new SameTypeNodeWriter<S>());
    }


    @Override
    public <S, E extends Exception> void addChildMapItemKeys(
        String name,
        ClosableIterator<S, E> childList,
        IStringProvider<? super S> keyProvider)
        throws PresentationException,
            E
    {
      writeChildMap(
          name,
          childList,
          keyProvider,
          new SameTypeNodeWriter<S>());
    }


    @Override
    public <S> void addTypedChildMap(
        String name,
        Iterable<S> childList,
        IStringProvider<? super S> keyProvider)
        throws PresentationException
    {
      writeChildMap(
          name,
          childList,
          keyProvider,
          new TypedNodeWriter<S>());
    }


    @Override
    public <S> void addTypedChildMapItemKeys(
        String name,
        Iterable<S> childList,
        IStringProvider<? super S> keyProvider)
        throws PresentationException
    {
      writeChildMap(
          name,
          childList,
          keyProvider,
          new TypedNodeWriter<S>());
    }


    @Override
    public <S, E extends Exception> void addTypedChildMap(
        String name,
        ClosableIterator<S, E> childList,
        IStringProvider<? super S> keyProvider)
        throws PresentationException,
        E
    {
      writeChildMap(
          name,
          childList,
          keyProvider,
          new TypedNodeWriter<S>());
    }


    @Override
    public <S, E extends Exception> void addTypedChildMapItemKeys(
        String name,
        ClosableIterator<S, E> childList,
        IStringProvider<? super S> keyProvider)
        throws PresentationException,
            E
    {
      writeChildMap(
          name,
          childList,
          keyProvider,
          new TypedNodeWriter<S>());
    }
    
    /**
     * Unlike writeMap, this helper writes the pair name itself, so callers must not write it
     * again. A null list gives JSON null.
     */
    private <S> void writeChildMap(
        String name,
        Iterable<S> childList,
        IStringProvider<? super S> keyProvider,
        NodeWriter<S> nw)
    {
      this.writer.writePairName(name);
      if (childList != null)
      {
        this.writer.startObject();
        for (S node : childList)
        {
          this.writer.writePairName(keyProvider.getString(node));
          nw.write(node, true);
        }
        this.writer.endObject();
      }
      else
      {
        this.writer.writeNull();
      }
    }
    
    /**
     * Closes the iterator in finally whether or not every element was written; endObject only runs
     * when the loop completes.
     */
    private <S, E extends Exception> void writeChildMap(
        String name,
        ClosableIterator<S, E> childList,
        IStringProvider<? super S> keyProvider,
        NodeWriter<S> nw)
        throws E
    {
      this.writer.writePairName(name);
      if (childList != null)
      {
        this.writer.startObject();
        try
        {
        while (childList.hasNext())
        {
          S node = childList.next();
          this.writer.writePairName(keyProvider.getString(node));
          nw.write(node, true);
        }
        }
        finally
        {
          childList.close();
        }
        this.writer.endObject();
      }
      else
      {
        this.writer.writeNull();
      }
    }




   /**
    * Writes a JSON object whose keys come from the key provider and whose values are each written
    * by the local value presenter, in the map's iteration order; a null map gives JSON null.
    */
   @Override
  public <K, V> void addAttribute(
      String name,
      Map<K, V> value,
      IStringProvider<? super K> keyProvider,
      ILocalValuePresenter<? super V> valuePresenter)
      throws PresentationException
  {
    this.writer.writePairName(name);
    if (value != null)
    {
      this.writer.startObject();
      for (Map.Entry<K, V> entry : value.entrySet())
      {
        this.writer.writePairName(keyProvider.getString(entry.getKey()));
        valuePresenter.present(entry.getValue(), this);
      }
      this.writer.endObject();
    }
    else
    {
      this.writer.writeNull();
    }
  }

  /**
   * Produces exactly the same output as the map addAttribute above.
   */
  @Override
  public <K, V> void addAttributeItemKeys(
      String name,
      Map<K, V> value,
      IStringProvider<? super K> keyProvider,
      ILocalValuePresenter<? super V> valuePresenter)
      throws PresentationException
  {
    addAttribute(name, value, keyProvider, valuePresenter);
  }





    /**
     * Each array overload writes a JSON array of its elements in index order, [] for an empty
     * array and JSON null for a null array.
     */
    @Override
    public void setValue(String[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (String v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    @Override
    public void setValue(Enum<?>[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (Enum<?> v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    @Override
    public void setValue(int[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (int v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    @Override
    public void setValue(long[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (long v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    @Override
    public void setValue(float[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (float v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }
    @Override
    public void setValue(double[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (double v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    @Override
    public void setValue(boolean[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (boolean v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    @Override
    public void setValue(Integer[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (Integer v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    @Override
    public void setValue(Long[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (Long v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    @Override
    public void setValue(Float[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (Float v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }
    @Override
    public void setValue(Double[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (Double v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    @Override
    public void setValue(Boolean[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (Boolean v : values)
        {
          this.writer.writeValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    /**
     * Each element goes through setValue(Object), so nulls become JSON null and every non-null
     * element gets its own presenter lookup. Unlike the list methods, no presenter is cached
     * between elements.
     */
    @Override
    public void setValue(Object[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (Object v : values)
        {
          this.setValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    /**
     * Each element goes through setTypedValue, so every non-null element carries its own type
     * field.
     */
    @Override
    public void setTypedValue(Object[] values)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (Object v : values)
        {
          this.setTypedValue(v);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }

    /**
     * Elements, nulls included, are passed to the local presenter one by one, which must write one
     * value each to keep the array well formed.
     */
    @Override
    public <T> void setValue(T[] values, ILocalValuePresenter<? super T> presenter)
    {
      if (values != null)
      {
        this.writer.startArray();
        for (T v : values)
        {
          presenter.present(v, this);
        }
        this.writer.endArray();
      }
      else
      {
        this.writer.writeNull();
      }
    }
  }
}
