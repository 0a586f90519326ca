/*
 * Turns an XML document into an object graph by feeding SAX events through a stack of parse
 * contexts built from an IBuilder factory. Each start tag checks the context on top of the stack
 * and pushes one or more entries: a member created by a node builder, a text collector, a map
 * entry, or a value builder made from the element name or an implicit type. The matching end tag
 * unwinds all of them through chained pop calls, and each finished value goes to the container
 * below it. A second stack tracks which IBuilder creates nested values; delegate members push onto
 * it and pop off it. The value completed at the bottom of the stack becomes the result.
 */
package com.hcl.test.serialization.internal;

import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.build.IAbstractNodeBuilder;
import com.hcl.test.serialization.build.IAbstractValueBuilder;
import com.hcl.test.serialization.build.IAnonymousListNodeBuilder;
import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.build.IDelegateMember;
import com.hcl.test.serialization.build.INodeAttribute;
import com.hcl.test.serialization.build.INodeAttributes;
import com.hcl.test.serialization.build.INodeBuilder;
import com.hcl.test.serialization.build.INodeChild;
import com.hcl.test.serialization.build.INodeChildList;
import com.hcl.test.serialization.build.INodeChildListAsMap;
import com.hcl.test.serialization.build.INodeChildMap;
import com.hcl.test.serialization.build.INodeCollectionMember;
import com.hcl.test.serialization.build.INodeListAttribute;
import com.hcl.test.serialization.build.INodeMapAttribute;
import com.hcl.test.serialization.build.INodeMember;
import com.hcl.test.serialization.build.INodeUntypedMember;
import com.hcl.test.serialization.build.INullableAttribute;
import com.hcl.test.serialization.build.ITreeBuilder;
import com.hcl.test.serialization.build.IValueBuilder;
import com.hcl.test.serialization.presentation.PresentationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML deserializer
 * 
 */
public class XmlDeserializer extends AbstractDeserializer
{
	/**
	 * @param factory
	 */
	public XmlDeserializer(IBuilder factory)
	{
		super(factory);
	}

	@Override
	public Object read(InputStream is, String rootType) throws IOException, InvalidContentException
	{
		return doRead(new InputSource(is), rootType);
	}

	@Override
	public Object read(Reader reader, String rootType) throws IOException, InvalidContentException
	{
		return doRead(new InputSource(reader), rootType);
	}

	/**
	 * Common implementation for reading
	 * @param is
	 * @param rootType
	 * @return deserialized object
	 * @throws IOException
	 * @throws InvalidContentException
	 */
	private Object doRead(InputSource is, String rootType) throws IOException, InvalidContentException
	{
		try
		{
			// A fresh factory, parser and handler are created on each call, so no parse state
			// carries over between reads.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try
			{
				// Rejects documents that contain a DOCTYPE declaration; if the parser does not
				// recognize or support this feature, the stack trace is printed and parsing goes
				// ahead without it.
				spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (SAXNotRecognizedException | SAXNotSupportedException e)
			{
				e.printStackTrace();
			}
			// Namespace awareness is needed because the handler matches element and attribute
			// names by localName, which SAX may leave empty otherwise.
			spf.setNamespaceAware(true);
			SAXParser saxParser = spf.newSAXParser();
			XmlHandler handler = new XmlHandler(rootType, builder);
			saxParser.parse(is, handler);
			// Null when the root value builder itself produced null, for example a root element
			// carrying value="null".
			return handler.getResult();
		}
		catch (ParserConfigurationException e)
		{
			throw new IOException(e);
		}
		catch (SAXException e)
		{
			// The handler wraps content errors in SAXException so they can pass through the
			// parser; here they are unwrapped so callers get the original, while any other parse
			// error is wrapped in a new InvalidContentException.
			if (e.getException() instanceof InvalidContentException)
			{
				throw (InvalidContentException) e.getException();
			}
			throw new InvalidContentException(e);
		}
	}

	/**
	 * SAX handler implementation
	 * 
	 */
	private static class XmlHandler extends DefaultHandler
	{
		/**
		 * Name the root element must have; null accepts any root.
		 */
		private final String expectedRootType;
		/**
		 * Factories for nested values, starting with the one given to the constructor; a delegate
		 * member with its own builder pushes it here, and pop removes it when that member ends.
		 */
		private final Deque<IBuilder> builders = new ArrayDeque<>();
		/**
		 * Open contexts from outer to inner: members, node and value builders, text collectors,
		 * NULL_VALUE markers, MapEntry and KeyedObject entries. The top entry decides how the next
		 * start tag, text and end tag are handled.
		 */
		private final Deque<Object> stack = new ArrayDeque<>();
		/**
		 * Set when a value builder is popped with nothing left beneath it.
		 */
		private Object result;

		/**
		 * @param expectedRootType
		 * @param factory
		 */
		public XmlHandler(String expectedRootType, IBuilder factory)
		{
			this.expectedRootType = expectedRootType;
			builders.push(factory);
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
		{
			try
			{
				// peek returns null on an empty stack, which marks the root element.
				Object currentContext = stack.peek();
				if (currentContext instanceof INodeBuilder)
				{
					INodeBuilder nodeBuilder = (INodeBuilder) currentContext;
					INodeMember member = nodeBuilder.createMember(localName);
					if (member == null)
					{
						throw new SAXException("No member returned for node '" + localName + "'");
					}
					pushMember(member, attributes);
				}
				else if (currentContext instanceof INodeListAttribute)
				{
					// Each list value sits in its own item element, so
					// <item>a</item><item>b</item> adds "a" then "b" to the same list attribute.
					if (!"item".equals(localName))
					{
						throw new SAXException("'item' element is expected under a list attribute");
					}
					stack.push(newValueBuilder(attributes));
				}
				else if (currentContext instanceof INodeMapAttribute)
				{
					// Under a map attribute any element name is accepted; it becomes the key and
					// the element text the value.
					stack.push(newValueBuilder(attributes));
				}
				else if (currentContext instanceof INodeChildMap)
				{
					// The element name is the key. With an implicit type, the element holds the
					// value's content directly, so a value builder is created at once and MapEntry
					// records that both are popped by the same end tag; without one, a nested
					// element names the value's type.
					String type = ((INodeChildMap) currentContext).getImplicitType();
					stack.push(new MapEntry(localName, type != null));
					if (type != null)
					{
						IAbstractValueBuilder valueBuilder = createValueBuilder(builders.peek(), type, attributes);
						pushBuilder(valueBuilder, localName, attributes);
					}
				}
				else if ((currentContext == null) && (expectedRootType != null) && (!expectedRootType.equals(localName)))
				{
					throw new PresentationException("The root type '" + localName + "' does not match the expected root type '" + expectedRootType + "'");
				}
				else
				{
					// Under an untyped member an element named Null stands for a null value rather
					// than for a type name.
					if ((currentContext instanceof INodeUntypedMember) && ("Null".equals(localName)))
					{
						pushBuilder(NULL_BUILDER, localName, attributes);
					}
					else
					{
						// Otherwise the element name is the type of the value to build, created by
						// the builder on top of the builders stack.
						IAbstractValueBuilder valueBuilder = createValueBuilder(builders.peek(), localName, attributes);
						pushBuilder(valueBuilder, localName, attributes);
					}
				}
			}
			catch (InvalidContentException e)
			{
				throw new SAXException(e);
			}
		}

		/**
		 * Create a builder for the content found within the specified attributes.
		 * @param attributes
		 * @return builder instance
		 */
		private static Object newValueBuilder(Attributes attributes)
		{
			// The marker lets pop tell an explicit null apart from empty text, which yields "".
			if ("null".equals(attributes.getValue("value")))
			{
				return NULL_VALUE;
			}
			else
			{
				return new StringBuilder();
			}
		}

		/**
		 * Create a value builder for the specified name from the specified builder.
		 * @param builder
		 * @param name
		 * @param attributes
		 * @return value builder
		 */
		private static IAbstractValueBuilder createValueBuilder(IBuilder builder, String name, Attributes attributes)
		{
			if ("null".equals(attributes.getValue("value")))
			{
				return NULL_BUILDER;
			}
			else if (builder instanceof ITreeBuilder)
			{
				// A tree builder creates a builder for the type name and sees the element's
				// attributes through AttributesWrapper; any other builder is used as the value
				// builder itself, whatever the name.
				return ((ITreeBuilder) builder).createObject(name, new AttributesWrapper(attributes));
			}
			else
			{
				return (IAbstractValueBuilder) builder;
			}
		}

		/**
		 * @param member
		 * @param attributes
		 */
		private void pushMember(INodeMember member, Attributes attributes) throws InvalidContentException
		{
			// Pushed before anything it needs, so entries added below sit above it and are unwound
			// first.
			stack.push(member);
			if (member instanceof INullableAttribute)
			{
				INullableAttribute nullable = (INullableAttribute) member;
				// setNotNull is called only when the element lacks value="null", so a nullable
				// attribute with that marker is left untouched.
				boolean isNull = "null".equals(attributes.getValue("value"));
				if (!isNull)
				{
					nullable.setNotNull();
				}
			}
			if (member instanceof IDelegateMember)
			{
				IBuilder builder = ((IDelegateMember) member).getBuilder();
				if (builder != null)
				{
					// pop tests the same getBuilder() != null condition to decide whether to
					// remove a builder, so both answers must agree.
					builders.push(builder);
				}
			}
			// The order matters: list-as-map first, then a child with an implicit type, then a
			// plain attribute.
			if (member instanceof INodeChildListAsMap)
			{
				// The KeyedObject sits above the member and receives each item's key attribute
				// from processAttributes.
				stack.push(new KeyedObject(((INodeChildListAsMap) member).getKeyAttributeName()));
			}
			else if ((member instanceof INodeChild) && (((INodeChild) member).getImplicitType() != null))
			{
				INodeChild untypedChild = (INodeChild) member;
				{
					String type = untypedChild.getImplicitType();
					// With an implicit type there is no nested type element; the member's own
					// element carries the value's attributes and content.
					IAbstractValueBuilder valueBuilder = createValueBuilder(builders.peek(), type, attributes);
					pushBuilder(valueBuilder, type, attributes);
				}
			}
			else if (member instanceof INodeAttribute)
			{
				// The attribute's value is the element's text, collected until its end tag.
				stack.push(newValueBuilder(attributes));
			}
		}

		/**
		 * @param valueBuilder
		 * @param localName
		 * @param attributes
		 * @throws InvalidContentException
		 */
		private void pushBuilder(IAbstractValueBuilder valueBuilder, String localName, Attributes attributes)
				throws InvalidContentException
		{
			if (valueBuilder == null)
			{
				throw new InvalidContentException("No value builder available for '" + localName + "'");
			}
			else if (valueBuilder instanceof IAbstractNodeBuilder)
			{
				IAbstractNodeBuilder nodeBuilder = (IAbstractNodeBuilder) valueBuilder;
				// Attributes are handled before the push, so stack.peek in processAttributes still
				// sees the enclosing MapEntry or KeyedObject.
				processAttributes(nodeBuilder, attributes, localName);
				stack.push(nodeBuilder);
				if (nodeBuilder instanceof IAnonymousListNodeBuilder)
				{
					// Child elements of this element become list items with no wrapper member
					// element; the list member is pushed above the builder and popped along with
					// it.
					INodeChildList member = ((IAnonymousListNodeBuilder) nodeBuilder).createAnonymousListMember();
					pushMember(member, attributes);
				}
			}
			else if (valueBuilder instanceof IValueBuilder)
			{
				IValueBuilder vbuilder = (IValueBuilder) valueBuilder;
				stack.push(vbuilder);
				// A value builder reads its element through a content member pushed above it; one
				// end tag unwinds both.
				INodeMember content = vbuilder.createContent();
				pushMember(content, attributes);
			}
			else
			{
				// Builders such as NULL_BUILDER take no content and are simply pushed.
				stack.push(valueBuilder);
			}
		}

		/**
		 * @param nodeBuilder node builder receiving the attributes
		 * @param attrs attributes to scan
		 * @param parentLocalName name of the element holding the attributes
		 * @throws InvalidContentException
		 */
		private void processAttributes(IAbstractNodeBuilder nodeBuilder, Attributes attrs, String parentLocalName)
				throws InvalidContentException
		{
			for (int i = 0; i < attrs.getLength(); i++)
			{
				String name = attrs.getLocalName(i);
				Object parent = stack.peek();
				// Under a map entry the name attribute is skipped rather than treated as a member.
				if ((parent instanceof MapEntry) && ("name".equals(name)))
				{
					// Ignored under a map entry
				}
				else if ((parent instanceof KeyedObject) && (((KeyedObject) parent).keyAttribute.equals(name)))
				{
					((KeyedObject) parent).key = attrs.getValue(i);
					// The key is also the item's own attribute when the item has one of that name.
					INodeMember member = nodeBuilder.createMember(name);
					// The key is stored for pop in any case; unlike other attributes, a key with
					// no matching attribute member raises no error.
					if (member instanceof INodeAttribute)
					{
						((INodeAttribute) member).setValue(attrs.getValue(i));
					}
				}
				else
				{
					INodeMember member = nodeBuilder.createMember(name);
					if (member instanceof INodeAttribute)
					{
						((INodeAttribute) member).setValue(attrs.getValue(i));
					}
					else
					{
						// Every other attribute must map to an attribute member of the node.
						throw new InvalidContentException("Member '" + name + "' is not a valid attribute for element '"
								+ parentLocalName + "'");
					}
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			Object current = stack.peek();
			// Text arriving when no collector is on top, such as whitespace between elements, is
			// dropped; text split over several calls is joined by appending.
			if (current instanceof StringBuilder)
			{
				StringBuilder currentText = (StringBuilder) current;
				currentText.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			try
			{
				pop(localName);
			}
			catch (InvalidContentException e)
			{
				throw new SAXException(e);
			}
		}

		/**
		 * Pop last object
		 * @param localName
		 * @throws InvalidContentException
		 */
		private void pop(String localName) throws InvalidContentException
		{
			// Example: a start tag under a value builder may push the builder, its attribute
			// content member and a StringBuilder; on the end tag the text is set on the member,
			// pop(null) removes the member, and since its parent is an IValueBuilder a further
			// pop(null) delivers the value to the container below.
			Object object = stack.pop();
			if ((object instanceof StringBuilder) || (object == NULL_VALUE))
			{
				Object container = stack.peek();
				String value = (object == NULL_VALUE) ? null : ((StringBuilder) object).toString();
				// A list attribute stays open for further items, and a map attribute takes the
				// entry element's localName as key.
				if (container instanceof INodeListAttribute)
				{
					((INodeListAttribute) container).addValue(value);
				}
				else if (container instanceof INodeAttribute)
				{
					((INodeAttribute) container).setValue(value);
					// The attribute member was pushed by the same start tag as its text collector,
					// so it is removed now too.
					pop(null);
				}
				else if (container instanceof INodeMapAttribute)
				{
					((INodeMapAttribute) container).addEntry(localName, value);
				}
				else
				{
					throw new IllegalStateException();
				}
			}
			else
			{
				// A KeyedObject always sits directly above its list-as-map member; the member is
				// removed with it.
				if (object instanceof KeyedObject)
				{
					object = stack.pop();
				}
				if (object instanceof INodeMember)
				{
					if ((object instanceof IDelegateMember) && (((IDelegateMember) object).getBuilder() != null))
					{
						builders.pop();
					}
					// Tells the collection that no more items follow.
					if (object instanceof INodeCollectionMember)
					{
						((INodeCollectionMember) object).complete();
					}
					Object parent = stack.peek();
					// A value builder or anonymous list builder under this member was pushed by
					// the same start tag, so it ends here as well.
					if (parent instanceof IValueBuilder)
					{
						pop(null);
					}
					else if (parent instanceof IAnonymousListNodeBuilder)
					{
						pop(null);
					}
				}
				else if (object instanceof IAbstractValueBuilder)
				{
					IAbstractValueBuilder valueBuilder = (IAbstractValueBuilder) object;
					Object currentMember = stack.peek();
					if (currentMember == null)
					{
						result = valueBuilder.getObject();
					}
					else if (currentMember instanceof INodeChild)
					{
						((INodeChild) currentMember).setValue(valueBuilder.getObject());
						// A child with an implicit type was pushed by the same start tag as its
						// value builder, so it ends with it.
						if (((INodeChild) currentMember).getImplicitType() != null)
						{
							pop(null);
						}
					}
					else if (currentMember instanceof INodeChildList)
					{
						((INodeChildList) currentMember).addValue(valueBuilder.getObject());
					}
					else if (currentMember instanceof MapEntry)
					{
						MapEntry entry = (MapEntry) currentMember;
						entry.setValue(valueBuilder.getObject());
						// With an implicit type the entry ends now and is added to the map;
						// otherwise it waits for its own end tag.
						if (entry.isImplicitType())
						{
							pop(null);
						}
					}
					else if (currentMember instanceof KeyedObject)
					{
						// consumeKey clears the key so an item without a key attribute gets null
						// rather than the previous item's key. The KeyedObject is popped only to
						// reach the map beneath and is pushed back to collect the next item's key.
						String key = ((KeyedObject) currentMember).consumeKey();
						// Pop the keyed object to reach the map member
						stack.pop();
						INodeChildListAsMap map = (INodeChildListAsMap) stack.peek();
						map.addEntry(key, valueBuilder.getObject());
						// Push the keyed object back
						stack.push(currentMember);
					}
				}
				else if (object instanceof MapEntry)
				{
					// A finished entry is added to the INodeChildMap directly beneath it.
					MapEntry entry = (MapEntry) object;
					INodeChildMap map = (INodeChildMap) stack.peek();
					map.addEntry(entry.getKey(), entry.getValue());
				}
			}
		}

		/**
		 * @return result object
		 */
		public Object getResult()
		{
			return result;
		}
	}

	/**
	 * Map entry information: key and value
	 * 
	 */
	protected static class MapEntry
	{
		/**
		 * True when the value builder was pushed by the same start tag as the entry, so ending the
		 * value also ends the entry.
		 */
		private final boolean implicitType;

		private final String key;
		private Object value;

		/**
		 * @param key
		 * @param implicitType
		 */
		public MapEntry(String key, boolean implicitType)
		{
			this.key = key;
			this.implicitType = implicitType;
		}

		/**
		 * @return key
		 */
		public String getKey()
		{
			return key;
		}

		/**
		 * @return value
		 */
		public Object getValue()
		{
			return value;
		}

		/**
		 * @param value value to set
		 */
		public void setValue(Object value)
		{
			this.value = value;
		}

		/**
		 * @return implicitType
		 */
		public boolean isImplicitType()
		{
			return implicitType;
		}
	}

	/**
	 * Object wrapping its own key value
	 * 
	 */
	protected static class KeyedObject
	{
		/**
		 * Name of the attribute that carries each item's key.
		 */
		public final String keyAttribute;
		/**
		 * Key of the item being built; set in processAttributes and cleared by consumeKey.
		 */
		public String key;

		/**
		 * @param keyAttribute
		 */
		public KeyedObject(String keyAttribute)
		{
			this.keyAttribute = keyAttribute;
		}

		/**
		 * Get and consume current key
		 * @return key
		 */
		public String consumeKey()
		{
			String ret = key;
			key = null;
			return ret;
		}
	}

	/**
	 * Object wrapper on a SAX attributes list
	 * 
	 */
	protected static class AttributesWrapper implements INodeAttributes
	{
		private final Attributes attrs;

		/**
		 * @param attrs
		 */
		public AttributesWrapper(Attributes attrs)
		{
			// SAX only guarantees the Attributes contents during the startElement call, so values
			// must be read while createObject runs.
			this.attrs = attrs;
		}

		@Override
		public String getValue(String name)
		{
			return attrs.getValue(name);
		}
	}

	/**
	 * Default NULL_VALUE marker
	 */
	protected static final Object NULL_VALUE = new Object();

	/**
	 * Default builder returning <code>null</code>
	 */
	protected static final IAbstractValueBuilder NULL_BUILDER = new IAbstractValueBuilder()
	{
		// Used for value="null" markers and Null elements; the value delivered to the container is
		// always null.
		@Override
		public Object getObject() throws InvalidContentException
		{
			return null;
		}
	};
}
