package com.hcl.test.serialization.internal;

import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.build.IAbstractNodeBuilder;
import com.hcl.test.serialization.build.IAbstractValueBuilder;
import com.hcl.test.serialization.build.IAnonymousListNodeBuilder;
import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.build.IDelegateMember;
import com.hcl.test.serialization.build.INodeAbstractChildMap;
import com.hcl.test.serialization.build.INodeAttribute;
import com.hcl.test.serialization.build.INodeAttributes;
import com.hcl.test.serialization.build.INodeChild;
import com.hcl.test.serialization.build.INodeChildList;
import com.hcl.test.serialization.build.INodeChildListAsMap;
import com.hcl.test.serialization.build.INodeListAttribute;
import com.hcl.test.serialization.build.INodeMapAttribute;
import com.hcl.test.serialization.build.INodeMember;
import com.hcl.test.serialization.build.ITreeBuilder;
import com.hcl.test.serialization.build.IValueBuilder;
import com.hcl.test.serialization.parser.json.JsonHandler;
import com.hcl.test.serialization.parser.json.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Deserialize JSON content into an in-memory object model. */
public class JsonDeserializer extends AbstractDeserializer {

	/**
	 * Constructs a deserializer with the specified builder.
	 * @param builder the builder used to build the in-memory object representations that {@link #read(Reader)}, etc.
	 *            return
	 */
	public JsonDeserializer(IBuilder builder) {
		super(builder);
	}

	@Override
	public Object read(InputStream is, String rootType) throws IOException, InvalidContentException {
		JsonParser parser = new JsonParser();
		// A new handler per call, so the deserializer can be reused across reads.
		Handler handler = new Handler(builder);
		try {
			parser.parse(is, handler);
			return handler.getResult(rootType);
		} catch (ParseException e) {
			throw new InvalidContentException("Invalid JSON content", e);
		} catch (BuildException e) {
			// The message gives the handler's stack, innermost entry first, ending with Root.
			throw new InvalidContentException("Problem at " + handler.stackTrace(), e);
		}
	}

	@Override
	public Object read(Reader reader, String rootType) throws IOException, InvalidContentException {
		JsonParser parser = new JsonParser();
		Handler handler = new Handler(builder);
		try {
			parser.parse(reader, handler);
			return handler.getResult(rootType);
		} catch (ParseException e) {
			throw new InvalidContentException("Invalid JSON content", e);
		} catch (BuildException e) {
			throw new InvalidContentException("Problem at " + handler.stackTrace(), e);
		}
	}

	/** The JSON event handler that builds objects as it is called. */
	private static class Handler implements JsonHandler {

		private final IBuilder builder;
		/**
		 * The bottom entry is always a Root. Objects, fields and arrays are pushed when they open
		 * and popped when they close, attaching to the entry below.
		 */
		private final Deque<Object> stack = new ArrayDeque<>();

		public Handler(IBuilder builder) {
			this.builder = builder;
			stack.push(new Root());
		}

		/**
		 * Must be called after parsing completed to build the result.
		 * @param rootType name of the root type, if any. Some serialization formats (including JSON) do not necessarily
		 *            include the root type, so it must be provided by the caller.
		 * @return the constructed object.
		 * @throws InvalidContentException if the content is valid but does not match the expected model.
		 */
		public Object getResult(String rootType) throws InvalidContentException {
			// After a complete parse every pushed entry has been popped, so only the Root remains
			// on top.
			Root root = (Root)stack.peek();
			return getValue(root.value, rootType, builder);
		}

		@Override
		public void startObject() {
			stack.push(new DelayedObject());
		}

		@Override
		public void endObject() {
			DelayedObject obj = (DelayedObject)stack.pop();
			// The entry below a closing object is a Field, an Array or the Root. A DelayedObject
			// is not a ValueHolder, so values inside an object always arrive through a Field.
			ValueHolder holder = (ValueHolder)stack.peek();
			holder.addValue(obj);
		}

		@Override
		public void startField(String name) {
			stack.push(new Field(name));
		}

		@Override
		public void endField() {
			Field field = (Field)stack.pop();
			// The entry below a closing field is the object whose member it is.
			DelayedObject obj = (DelayedObject)stack.peek();
			obj.addField(field);
		}

		@Override
		public void startArray() {
			stack.push(new Array());
		}

		@Override
		public void endArray() {
			Array array = (Array)stack.pop();
			ValueHolder holder = (ValueHolder)stack.peek();
			holder.addValue(array);
		}

		@Override
		public void number(Number number) {
			ValueHolder holder = (ValueHolder)stack.peek();
			/* No constraints on Number type at this level, the NodeBuilder is responsible for the correct use. */
			holder.addValue(number.toString());
		}

		@Override
		public void string(String string) {
			ValueHolder holder = (ValueHolder)stack.peek();
			holder.addValue(string);
		}

		@Override
		public void constant(JsonConstant constant) {
			ValueHolder holder = (ValueHolder)stack.peek();
			holder.addValue(fromConstant(constant));
		}

		private static String fromConstant(JsonConstant constant) {
			switch (constant) {
				case FALSE:
					return Boolean.FALSE.toString();
				case TRUE:
					return Boolean.TRUE.toString();
				case NULL:
					// JSON null becomes a Java null value, which still counts as present in a
					// field (see expectSimpleValue).
					return null;
				default:
					throw new IllegalStateException();
			}
		}

		public String stackTrace() {
			StringBuilder sb = new StringBuilder();
			// ArrayDeque iterates from the most recently pushed entry, e.g. "Field[x] :: Object ::
			// Root".
			for (Object elem : stack) {
				if (sb.length() != 0) {
					sb.append(" :: ");
				}
				sb.append(elem.toString());
			}
			return sb.toString();
		}

	}

	/**
	 * Creates an object from a JSON model. This method receives either a delayed object, and array of delayed objects,
	 * or a tree of such objects referencing objects of explicitly typed, implicitly typed or untyped nodes.
	 * @param value the object to convert.
	 * @param type optional type name.
	 * @param builder the current builder.
	 * @return a constructed object.
	 * @throws InvalidContentException if the model is not valid.
	 */
	protected static Object getValue(Object value, String type, IBuilder builder) throws InvalidContentException {
		if (value == null) {
			return null;
		}
		boolean typePulled = false;
		// With no implicit type, the value must be an object that names its type in the type
		// field. The field is removed so it is not later read as a member.
		if (type == null) {
			/* So no type was given as a parameter. Get the type from the delayed object. */
			String typeField = builder instanceof ITreeBuilder ? ((ITreeBuilder)builder).getTypeField() : "__type";
			if (!(value instanceof DelayedObject)) {
				throw new BuildException(
						"An object with a " + typeField + " attribute is expected on values with no implicit type");
			}
			type = ((DelayedObject)value).pullAttribute(typeField);
			if (type == null) {
				throw new BuildException(
						"A " + typeField + " attribute is expected on values with no implicit type");
			}
			typePulled = true;
		}
		IAbstractValueBuilder valueBuilder;
		/* so now we have a type , a builder among ITreeBuilder/Builder, whatever the original implicitType null or not */
		if (builder instanceof ITreeBuilder) {
			/* If it is a tree builder, get the last builder for the type we have. */
			ITreeBuilder treeBuilder = (ITreeBuilder)builder;
			// A non-object value gets EMPTY_ATTRIBUTES, so the builder sees no attribute values
			// when choosing what to create.
			valueBuilder = treeBuilder.createObject(type,
					value instanceof DelayedObject ? (DelayedObject)value : EMPTY_ATTRIBUTES);
			if (valueBuilder == null) {
				throw new BuildException("No builder found for value type " + type);
			}
		} else {
			// A plain builder is used directly, whatever the type name.
			valueBuilder = (IAbstractValueBuilder)builder;
		}
		if (valueBuilder instanceof IAbstractNodeBuilder) {
			/* This is an object. */
			return expectObject(value).getValue((IAbstractNodeBuilder)valueBuilder, builder);
		} else {
			// An explicitly typed scalar must be written as {typeField: ..., "value": ...}. With
			// an implicit type the raw scalar is used.
			if (typePulled) {
				/* Then the value is our DelayedObject and must contain an explicit 'value' entry. */
				value = ((DelayedObject)value).expectSimpleValue();
			}
			return getValue(value, (IValueBuilder)valueBuilder, builder);
		}
	}

	private static Object getValue(Object value, IValueBuilder valueBuilder, IBuilder builder)
			throws InvalidContentException {
		INodeMember content = valueBuilder.createContent();
		/* Passing Object do not check the value at this level. */
		if (!applyValueSimple(value, content)) {
			applyValueComplex(value, content, builder);
		}
		return valueBuilder.getObject();
	}

	private static String expectString(Object value) throws InvalidContentException {
		try {
			// A null value passes the cast and is returned as null, so callers must handle null
			// themselves.
			return (String)value;
		} catch (ClassCastException e) {
			throw new InvalidContentException("String expected");
		}
	}

	private static Array expectArray(Object value) throws InvalidContentException {
		try {
			return (Array)value;
		} catch (ClassCastException e) {
			throw new InvalidContentException("Array expected");
		}
	}

	private static DelayedObject expectObject(Object value) throws InvalidContentException {
		try {
			return (DelayedObject)value;
		} catch (ClassCastException e) {
			throw new InvalidContentException("Object expected");
		}
	}

	/**
	 * Tries to apply a value to the given member.
	 * @param value
	 * @param member
	 * @return {@code true} if the member corresponds to a simple value.
	 * @throws InvalidContentException if a nul value is given for a non-nullable node, or an object is incorrectly used
	 *             in place of a value.
	 */
	protected static boolean applyValueSimple(Object value, INodeMember member) throws InvalidContentException {
		if (member instanceof INodeAttribute) {
			((INodeAttribute)member).setValue(expectString(value));
			return true;
		} else if (member instanceof INodeListAttribute) {
			INodeListAttribute list = (INodeListAttribute)member;
			Array array = expectArray(value);
			// JSON null leaves the list unmarked as not-null but still completed.
			if (array != null) {
				list.setNotNull();
				for (Object o : array.elements) {
					// Each element must be a String; any other element fails the cast.
					list.addValue(((String)o));
				}
			}
			list.complete();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tries to apply a value to the given member.
	 * @param value
	 * @param member
	 * @param builder
	 * @throws InvalidContentException if a nul value is given for a non-nullable node, or an object is incorrectly used
	 *             in place of a value.
	 */
	protected static void applyValueComplex(Object value, INodeMember member, IBuilder builder)
			throws InvalidContentException {
		if (member instanceof INodeChild) {
			INodeChild child = (INodeChild)member;
			IBuilder localBuilder = getBuilder(builder, child);
			String implicitType = child.getImplicitType();
			// The child's own builder, if any, replaces the current one for the whole subtree.
			child.setValue(getValue(value, implicitType, localBuilder));
		} else if (member instanceof INodeChildList) {
			INodeChildList list = (INodeChildList)member;
			Array array = expectArray(value);
			if (array != null) {
				list.setNotNull();
				IBuilder localBuilder = getBuilder(builder, list);
				String implicitType = list.getImplicitType();
				for (Object o : array.elements) {
					list.addValue(getValue(o, implicitType, localBuilder));
				}
			}
			list.complete();
		} else if (member instanceof INodeAbstractChildMap) {
			INodeAbstractChildMap map = (INodeAbstractChildMap)member;
			IBuilder localBuilder = getBuilder(builder, map);
			String implicitType = map.getImplicitType();
			if (map instanceof INodeChildListAsMap) {
				/* The map values are read from an array of objects, each keyed by one of its attributes. */
				String keyAttr = ((INodeChildListAsMap)map).getKeyAttributeName();
				Array array = expectArray(value);
				if (array != null) {
					map.setNotNull();
					for (Object o : array.elements) {
						DelayedObject item = expectObject(o);
						// The key attribute stays in the item, so an item member of that name gets
						// it too; an item without one ignores it.
						String key = (String) item.attributes.get(keyAttr);
						map.addEntry(key, getValue(item, implicitType, localBuilder));
					}
				}
			} else {
				DelayedObject mapAsObject = expectObject(value);
				if (mapAsObject != null) {
					map.setNotNull();
					mapAsObject.fillMapValues(map, localBuilder, implicitType);
					return;
				}
			}
			map.complete();
		} else if (member instanceof INodeMapAttribute) {
			INodeMapAttribute map = (INodeMapAttribute)member;
			DelayedObject obj = expectObject(value);
			if (obj != null) {
				map.setNotNull();
				obj.fillMapValues(map);
			}
			map.complete();
		}
	}

	private static IBuilder getBuilder(IBuilder baseBuilder, IDelegateMember member) {
		IBuilder ret = member.getBuilder();
		// Members with no builder of their own inherit the caller's builder.
		return ret != null ? ret : baseBuilder;
	}

	/** An in-memory representation of a JSON object. */
	protected static class DelayedObject implements INodeAttributes {

		/**
		 * Keyed by field name: a repeated field in the JSON keeps only its last value.
		 */
		private final Map<String, Object> attributes = new HashMap<>();

		/**
		 * Adds a field and its value to this object.
		 * @param field the field to add.
		 */
		public void addField(Field field) {
			attributes.put(field.name, field.value);
		}

		/**
		 * Extract the attribute (if present) and returns it as a String. The attribute is removed from the list present
		 * in this object.
		 * @param name name of the attribute to extract.
		 * @return the attribute's value.
		 */
		public String pullAttribute(String name) {
			// Non-string values fail the cast. A missing attribute and an explicit null both
			// return null.
			return (String)attributes.remove(name);
		}

		/**
		 * Creates the object build by the given builder.
		 * @param nodeBuilder
		 * @return the built object.
		 * @throws InvalidContentException
		 */
		public Object getValue(IAbstractNodeBuilder nodeBuilder, IBuilder builder) throws InvalidContentException {
			/* First set the simple attributes. */
			processAttributes(nodeBuilder);

			/* Now set the children when expected. */
			processChildren(nodeBuilder, builder);

			return nodeBuilder.getObject();
		}

		/**
		 * Process attributes.
		 * @param builder the node builder being processed.
		 * @throws InvalidContentException
		 */
		private void processAttributes(IAbstractNodeBuilder builder) throws InvalidContentException {
			// Removal goes through the iterator, which is required while iterating over the entry
			// set.
			for (Iterator<Map.Entry<String, Object>> it = attributes.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Object> attr = it.next();
				if (canBeAnAttribute(attr.getValue())) {
					INodeMember member = builder.createMember(attr.getKey());
					// Members that are not simple attributes stay in the map for processChildren.
					if (applyValueSimple(attr.getValue(), member)) {
						it.remove();
					}
				}
			}
		}

		/**
		 * Process regular children: if childed is managed by an {@link IAnonymousListNodeBuilder}, get and process the
		 * children attribute which is supposed to be the list of anonymous children.
		 * @param nodeBuilder
		 * @throws InvalidContentException
		 */
		private void processChildren(IAbstractNodeBuilder nodeBuilder, IBuilder builder)
				throws InvalidContentException {
			if (nodeBuilder instanceof IAnonymousListNodeBuilder) {
				// Only the "children" entry is used here. Any other remaining entries are not
				// read.
				Array array = (Array)attributes.get("children");
				if (array != null) {
					INodeChildList list = ((IAnonymousListNodeBuilder)nodeBuilder).createAnonymousListMember();
					applyValueComplex(array, list, builder);
				}
			} else {
				for (Map.Entry<String, Object> attr : attributes.entrySet()) {
					try {
						INodeMember member = nodeBuilder.createMember(attr.getKey());
						applyValueComplex(attr.getValue(), member, builder);
					} catch (Exception e) {
						// Errors are wrapped with the attribute's key, so nested failures carry
						// the key at each level.
						throw new InvalidContentException("Problem while processing attribute " + attr.getKey(), e);
					}
				}
			}
		}

		/**
		 * Fills the given map with the values of this object.
		 * @param map the map to fill.
		 * @param builder the builder for the map's values.
		 * @param type type of values, or {@code null} if each value carries its own type.
		 * @throws InvalidContentException
		 */
		public void fillMapValues(INodeAbstractChildMap map, IBuilder builder, String type) throws InvalidContentException {
			for (Map.Entry<String, Object> attr : attributes.entrySet()) {
				Object value = JsonDeserializer.getValue(attr.getValue(), type, builder);
				map.addEntry(attr.getKey(), value);
			}
			map.complete();
		}

		/**
		 * Fills the given map with the value of this object.
		 * @param map the map to fill.
		 * @throws InvalidContentException if the attributes of this delayed object cannot be added to the map.
		 */
		public void fillMapValues(INodeMapAttribute map) throws InvalidContentException {
			for (Map.Entry<String, Object> entry : attributes.entrySet()) {
				// Every value must be a String or null; objects and arrays fail the cast.
				map.addEntry(entry.getKey(), (String)entry.getValue());
			}
		}

		/**
		 * Get the value for the simple node.
		 * @return the value.
		 */
		public Object getSimpleValue() {
			// Returns null both for a missing "value" and for an explicit null.
			return attributes.get("value");
		}

		/**
		 * Get the value for the simple node that is supposed to be explicitly represented using the {@code "value"}
		 * attribute.
		 * @return the value, possibly {@code null}.
		 * @throws InvalidContentException if the attribute is missing or not given.
		 */
		public Object expectSimpleValue() throws InvalidContentException {
			Object ret = attributes.get("value");
			// An explicit JSON null is allowed. Only a missing "value" key is rejected.
			if (ret == null && !attributes.containsKey("value")) {
				throw new InvalidContentException("Attribute value expected");
			}
			return ret;
		}

		@Override
		public String getValue(String name) {
			Object v = attributes.get(name);
			// Only string values are visible through INodeAttributes; arrays and objects read as
			// null.
			if (v instanceof String) {
				return (String)v;
			} else {
				return null;
			}
		}

		private static boolean canBeAnAttribute(Object value) {
			if (value == null) {
				return true;
			} else if (value instanceof String) {
				return true;
			} else if (value instanceof Array) {
				List<Object> elements = ((Array)value).elements;
				if (elements.size() == 0) {
					/* List of String is possible and is an empty list. */
					return true;
				}
				// Only the first element is checked. Later elements are not examined here.
				if (elements.get(0) instanceof String) {
					/* If the first object is a string, then the whole array should be. */
					return true;
				}
			}
			return false;
		}

		@Override
		public String toString() {
			return "Object";
		}

	}

	/**
	 * A delayed field is a name/value pair where the value may be a {@link DelayedObject}, an {@link Array} or simply a
	 * {@link String}.
	 */
	private static class Field implements ValueHolder {

		public final String name;

		public Object value;

		/**
		 * Constructs a field by giving its name.
		 * @param name the name of the field.
		 */
		public Field(String name) {
			this.name = name;
		}

		@Override
		public void addValue(Object value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return "Field[" + name + "]";
		}

	}

	/** A list of {@link DelayedObject}, {@link Array} or {@link String}. */
	protected static class Array implements ValueHolder {
		public final List<Object> elements = new ArrayList<>();

		@Override
		public void addValue(Object value) {
			elements.add(value);
		}

		@Override
		public String toString() {
			return "Array[" + elements.size() + "]";
		}
	}

	/** The root is a {@link DelayedObject}, {@link Array} or {@link String}. */
	protected static class Root implements ValueHolder {
		public Object value;

		@Override
		public void addValue(Object value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return "Root";
		}
	}

	/** Thrown when something goes wrong in the builder configuration or call. */
	protected static class BuildException extends RuntimeException {

		private static final long serialVersionUID = 114949452524074552L;

		public BuildException(String message) {
			super(message);
		}

	}

	private interface ValueHolder {
		void addValue(Object value);
	}

	/**
	 * Answers null for every name; used when the value being built is not a JSON object.
	 */
	private static final INodeAttributes EMPTY_ATTRIBUTES = new INodeAttributes() {
		@Override
		public String getValue(String name) {
			return null;
		}
	};

}
