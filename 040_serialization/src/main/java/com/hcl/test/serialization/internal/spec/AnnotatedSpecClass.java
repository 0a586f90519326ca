/*
 * Turns a class annotated as a serializable type into a serialization spec by reflecting over its
 * public annotated fields and methods. The constructor collects one member description per
 * annotated field and one merged getter/setter pair per attribute key, plus every zero-argument
 * instance method marked for validation. Later, contribute picks either a single-value spec or a
 * node spec of attributes and includes. It builds each member's content spec by branching on the
 * member's Java type and its annotations, using accessors produced by the member description.
 * getClassDependencies reports the non-primitive classes the members refer to, so those types can
 * be described too.
 */
package com.hcl.test.serialization.internal.spec;

import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.BOOLEAN_PARSER;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.BOOLEAN_PRESENTER;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.BOOLEAN_VALUE;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.DOUBLE_PARSER;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.DOUBLE_PRESENTER;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.DOUBLE_VALUE;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.FLOAT_PARSER;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.FLOAT_PRESENTER;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.FLOAT_VALUE;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.INTEGER_PARSER;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.INTEGER_PRESENTER;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.INTEGER_VALUE;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.LONG_PARSER;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.LONG_PRESENTER;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.LONG_VALUE;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.STRING_KEY;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.STRING_PARSER;
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.STRING_VALUE;
import static com.hcl.test.serialization.internal.spec.ContentSpecBuilders.enumList;
import static com.hcl.test.serialization.internal.spec.ContentSpecBuilders.primitive;

import com.hcl.test.serialization.internal.spec.Accessors.BooleanAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.DoubleAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.EnumAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.FloatAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.IntAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.ListAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.LongAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.MapAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.ObjectAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.StringAccessor;
import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.AsMapSpec;
import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.AsValueSpec;
import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.KeySpec;
import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.MemberAnnotations;
import com.hcl.test.serialization.internal.spec.ContentSpecBuilders.ListMemberImpl;
import com.hcl.test.serialization.internal.spec.ContentSpecBuilders.MapMemberImpl;
import com.hcl.test.serialization.internal.spec.ContentSpecBuilders.ObjectMemberImpl;
import com.hcl.test.serialization.spec.IValueParser;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.ImplicitType;
import com.hcl.test.serialization.spec.annotation.Include;
import com.hcl.test.serialization.spec.annotation.Key;
import com.hcl.test.serialization.spec.annotation.SerializableType;
import com.hcl.test.serialization.spec.annotation.Validation;
import com.hcl.test.serialization.spec.annotation.Value;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A serializable type element described by the annotations of a spec class.
 *
 */
public class AnnotatedSpecClass extends AnnotatedSerializableTypeElement {

	/**
	 * The annotated class itself, used for the default type name, the default target class and as
	 * the subject of class-level error messages.
	 */
	private final Class<?> specClass;
	/**
	 * Field members come first, then getter/setter pairs. The number and order of these members
	 * decide whether contribute builds a value spec or a node spec.
	 */
	private final List<MemberDescr> members = new ArrayList<AnnotatedSpecClass.MemberDescr>();
	/**
	 * Filled only in the constructor and handed to the serialized type in contribute, in the order
	 * getMethods returned the methods.
	 */
	private final List<IValidator> validationMethods = new ArrayList<IValidator>();
	
	/**
	 * getFields and getMethods list public members only, inherited ones included, so non-public
	 * annotated members are not picked up. A member counts only if it has serialization
	 * annotations and they match the given options. Validation methods are gathered regardless of
	 * the options.
	 */
	public AnnotatedSpecClass(Class<?> specClass, Set<String> options) {
		super(specClass.getAnnotation(SerializableType.class));
		this.specClass = specClass;
		
		for(Field field : specClass.getFields()) {
			MemberAnnotations annotations = AnnotationSerializationUtil.getMemberAnnotations(field);
			if(annotations != null && annotations.matchesOptions(options)) {
				members.add(new FieldDesc(field, annotations));
			}
		}
		
		// Groups getters and setters that describe the same attribute, so a getX/setX pair becomes
		// one member.
		Map<String, GetterSetterDescr> attrs = new HashMap<String, AnnotatedSpecClass.GetterSetterDescr>();
		for(Method method : specClass.getMethods()) {
			MemberAnnotations annotations = AnnotationSerializationUtil.getMemberAnnotations(method);
			if(annotations != null && annotations.matchesOptions(options)) {
				// Each matching method is added to the pair for its key. A new pair is created the
				// first time a key is seen.
				attrs.computeIfAbsent(GetterSetterDescr.getKey(method, annotations), k -> {return new GetterSetterDescr();}).add(method, annotations);
			}
			if(method.getDeclaredAnnotation(Validation.class) != null) {
				addValidationMethod(method);
			}
			
		}
		
		// Pairs are checked and appended only after all methods are grouped, because a getter and
		// its setter may come in either order. They are appended in HashMap iteration order, which
		// need not follow the declaration order.
		for(GetterSetterDescr gs : attrs.values()) {
			gs.validate();
			members.add(gs);
		}
	}

	/**
	 * Rejects static methods and methods with parameters, since a validator is invoked on the
	 * instance with no arguments.
	 */
	private void addValidationMethod(Method method) {
		if(Modifier.isStatic(method.getModifiers()) || method.getParameterCount() > 0) {
			throw ErrorMessages.methodError(method,"Methods annotated with " + Validation.class.getSimpleName() +
					" under a class annotated with " + SerializableType.class.getSimpleName() + 
					" must not be static and must have 0 parameters");
		}
		validationMethods.add(new ValidatorMethod(method));
	}
	
	/**
	 * Hides whether an attribute is backed by a field or by a getter/setter pair. The describe
	 * methods can then ask for its type, generic arguments and a typed accessor without knowing
	 * which it is.
	 */
	private static interface MemberDescr {
		MemberAnnotations getAnnotations();

		Class<?> getType();

		Type[] getGenericTypeArguments();

		BooleanAccessor getBooleanAccessor();
		IntAccessor getIntAccessor();
		LongAccessor getLongAccessor();
		FloatAccessor getFloatAccessor();
		DoubleAccessor getDoubleAccessor();
		StringAccessor getStringAccessor();
		<E extends Enum<E>> EnumAccessor<E> getEnumAccessor();
		<T> ListAccessor<T> getListAccessor();
		<K,V> MapAccessor<K, V> getMapAccessor();
		<T> ObjectAccessor<T> getObjectAccessor();
		/**
		 * Returns the exception rather than throwing it, so callers write throw
		 * member.expectedAnnotation(...) and the error points at the right reflective element.
		 */
		IllegalArgumentException expectedAnnotation(Class<?> annotation, String explanation);		
	}
	
	/**
	 * A member backed by a public field. Each accessor getter builds a fresh accessor for the
	 * field from AccessorsImpl.
	 */
	private static class FieldDesc implements MemberDescr {
		private Field field;
		private MemberAnnotations annotations;
		
		
		public FieldDesc(Field field, MemberAnnotations annotations) {
			super();
			this.field = field;
			this.annotations = annotations;
		}


		@Override
		public MemberAnnotations getAnnotations() {
			return annotations;
		}

		@Override
		public Class<?> getType() {
			return field.getType();
		}
		
		@Override
		public Type[] getGenericTypeArguments() {
			// Gives the type arguments of the field's declared generic type, for example String
			// for a List<String> field. The list, map and dependency code index into this result.
			return AnnotationSerializationUtil.getTypeArguments(field);
		}

		@Override
		public BooleanAccessor getBooleanAccessor() {
			return AccessorsImpl.booleanField(field);
		}

		@Override
		public IntAccessor getIntAccessor() {
			return AccessorsImpl.intField(field);
		}

		@Override
		public LongAccessor getLongAccessor() {
			return AccessorsImpl.longField(field);
		}

		@Override
		public FloatAccessor getFloatAccessor() {
			return AccessorsImpl.floatField(field);
		}

		@Override
		public DoubleAccessor getDoubleAccessor() {
			return AccessorsImpl.doubleField(field);
		}

		@Override
		public StringAccessor getStringAccessor() {
			return AccessorsImpl.stringField(field);
		}

		@Override
		public <E extends Enum<E>> EnumAccessor<E> getEnumAccessor() {
			return AccessorsImpl.enumField(field);
		}

		@Override
		public <T> ListAccessor<T> getListAccessor() {
			return AccessorsImpl.listField(field);
		}

		@Override
		public <K, V> MapAccessor<K, V> getMapAccessor() {
			return AccessorsImpl.mapField(field);
		}

		@Override
		public <T> ObjectAccessor<T> getObjectAccessor() {
			return AccessorsImpl.objectField(field);
		}


		@Override
		public IllegalArgumentException expectedAnnotation(Class<?> annotation, String explanation) {
			return ErrorMessages.expectedAnnotation(field, annotation, explanation);
		}


		@Override
		public String toString() {
			return "Field [field=" + field + "]";
		}

	}
	
	/**
	 * An attribute backed by a getter (no parameters) and/or a setter (one parameter). When
	 * several candidates share a key, add keeps the most specific one.
	 */
	protected static class GetterSetterDescr implements MemberDescr {
		private Method getter;
		private Method setter;
		private MemberAnnotations annotations;
		
		/**
		 * The explicit attribute name wins. Otherwise the key is the name of the return type for a
		 * getter, or of the first parameter type for a setter. So an unnamed getter returning int
		 * and an unnamed setter taking int end up in the same pair, keyed "int".
		 */
		public static String getKey(Method method, MemberAnnotations annotations) {
			if(annotations.name != null) {
				return annotations.name;
			}
			if(method.getParameterCount() == 0) {
				return method.getReturnType().getName();
			}
			return method.getParameterTypes()[0].getName();
		}
		
		/**
		 * A method with two or more parameters sets neither the getter nor the setter, but its
		 * annotations are still merged.
		 */
		public void add(Method m, MemberAnnotations annotations) {
			if(m.getParameterCount() == 0) {
				if(getter != null) {
					// Example: the stored getter returns Integer and m returns Number. Number is
					// assignable from Integer, so m is skipped. The early return also skips
					// merging m's annotations.
					if(m.getReturnType().isAssignableFrom(getter.getReturnType())) {
						// get the most specific getter
						return;
					}
					// Reached when m's return type is narrower than the stored one; it then
					// replaces the stored getter. If the two return types are unrelated, such as
					// String and Integer, neither is assignable from the other and the pair is
					// rejected.
					if(!getter.getReturnType().isAssignableFrom(m.getReturnType())) {
						throw ErrorMessages.methodError(
								m,
								"Duplicate getter for attribute " + annotations.name);
					}
				}
				getter = m;
			} else if(m.getParameterCount() == 1) {
				if(setter != null) {
					// Same rule as for getters, applied to the setter's single parameter type: a
					// setter whose parameter is a supertype of the stored one is skipped.
					if(m.getParameterTypes()[0].isAssignableFrom(setter.getParameterTypes()[0])) {
						// get the most specific setter, judged by its parameter type.
						return;
					}
					if(!setter.getParameterTypes()[0].isAssignableFrom(m.getParameterTypes()[0])) {
						throw ErrorMessages.methodError(
								m,
								"Duplicate setter for attribute " + annotations.name);
					}
				}
				setter = m;
			}
			// The first accepted method supplies the annotations. Later ones are merged into them,
			// and the method is passed along so merge can report errors against it.
			if(this.annotations == null) {
				this.annotations = annotations;
			} else {
				this.annotations = this.annotations.merge(annotations, m);
			}
		}
		
		/**
		 * Requires the exact same class on both sides. A getter returning Integer and a setter
		 * taking Number is rejected even though the value would fit.
		 */
		public void validate() {
			if(getter != null && setter != null) {
				Class<?> gtype = getter.getReturnType();
				Class<?> stype = setter.getParameterTypes()[0];
				if(!gtype.equals(stype)) {
					throw ErrorMessages.methodError(setter, "The argument type"
							+ " of the setter method does not match the"
							+ " return type of the getter method for attribute " + annotations.name);
				}
			}
		}

		@Override
		public MemberAnnotations getAnnotations() {
			return annotations;
		}

		@Override
		public Class<?> getType() {
			// Prefers the getter's return type, and falls back to the setter's parameter type for
			// an attribute that has only a setter.
			if(getter != null) {
				return getter.getReturnType();
			} else {
				return setter.getParameterTypes()[0];
			}
		}
		
		/**
		 * Takes the generic arguments from the same method that getType uses, so the raw type and
		 * its arguments always come from the same declaration.
		 */
		@Override
		public Type[] getGenericTypeArguments() {
			if(getter != null) {
				return AnnotationSerializationUtil.getReturnTypeArguments(getter);
			} else {
				return AnnotationSerializationUtil.getParameterTypeArguments(setter);
			}
		}

		/**
		 * Both methods are passed as they are, and either may be null when the attribute has only
		 * a getter or only a setter.
		 */
		@Override
		public BooleanAccessor getBooleanAccessor() {
			return AccessorsImpl.booleanMethod(getter, setter);
		}

		@Override
		public IntAccessor getIntAccessor() {
			return AccessorsImpl.intMethod(getter, setter);
		}

		@Override
		public LongAccessor getLongAccessor() {
			return AccessorsImpl.longMethod(getter, setter);
		}

		@Override
		public FloatAccessor getFloatAccessor() {
			return AccessorsImpl.floatMethod(getter, setter);
		}

		@Override
		public DoubleAccessor getDoubleAccessor() {
			return AccessorsImpl.doubleMethod(getter, setter);
		}

		@Override
		public StringAccessor getStringAccessor() {
			return AccessorsImpl.stringMethod(getter, setter);
		}

		@Override
		public <E extends Enum<E>> EnumAccessor<E> getEnumAccessor() {
			return AccessorsImpl.enumMethod(getter, setter);
		}

		@Override
		public <T> ListAccessor<T> getListAccessor() {
			return AccessorsImpl.listMethod(getter, setter);
		}

		@Override
		public <K, V> MapAccessor<K, V> getMapAccessor() {
			return AccessorsImpl.mapMethod(getter, setter);
		}

		@Override
		public <T> ObjectAccessor<T> getObjectAccessor() {
			return AccessorsImpl.objectMethod(getter, setter);
		}


		@Override
		public IllegalArgumentException expectedAnnotation(Class<?> annotation, String explanation) {
			// Reports against the getter when there is one, otherwise against the setter, matching
			// the preference in getType.
			return ErrorMessages.expectedAnnotation(getter != null ? getter : setter, annotation, explanation);
		}


		@Override
		public String toString() {
			return "Method [getter=" + getter + ", setter=" + setter + "]";
		}
	}
	
	/**
	 * Runs an annotated instance method as a validator on a deserialized object.
	 */
	private static class ValidatorMethod implements IValidator {
		private final Method method;
		
		public ValidatorMethod(Method method) {
			this.method = method;
		}

		@Override
		public void validate(Object object) throws Exception {
			try {
				// The validation method is called with no arguments; addValidationMethod
				// guarantees it takes none.
				method.invoke(object);
			} catch(InvocationTargetException e) {
				// Unwraps the exception thrown by the method itself so callers see the real
				// failure. If the cause is an Error rather than an Exception, the
				// InvocationTargetException is rethrown unchanged.
				if(e.getCause() instanceof Exception) {
					throw (Exception) e.getCause();
				}
				throw e;
			}
		}
		
	}

	@Override
	protected String getDefaultType() {
		return specClass.getSimpleName();
	}
	
	@Override
	protected Class<?> getDefaultTargetClass() {
		return specClass;
	}
	
	/**
	 * For list members the element type counts, and for map members the value type counts, taken
	 * from the generic arguments at indexes 0 and 1. Collection and map members annotated with
	 * asValue or a custom serialization add nothing, since their elements are not described as
	 * serializable types.
	 */
	@Override
	public Collection<Class<?>> getClassDependencies() {
		Set<Class<?>> ret = new HashSet<Class<?>>();
		for(MemberDescr m : members) {
			Class<?> type = m.getType();
			if(Iterable.class.isAssignableFrom(type)) {
				MemberAnnotations annotations = m.getAnnotations();
				if(annotations.asValue != null || annotations.serialization != null) {
					// no dependencies
				} else{
					Type ptype = m.getGenericTypeArguments()[0];
					collectClassDependencies(ptype, ret);
				}
			} else if(Map.class.isAssignableFrom(type)) {
				MemberAnnotations annotations = m.getAnnotations();
				if(annotations.asValue != null || annotations.serialization != null) {
					// no dependencies
				} else {
					Type ptype = m.getGenericTypeArguments()[1];
					collectClassDependencies(ptype, ret);
				}
			} else{
				collectClassDependencies(type, ret);
			}
		}
		return ret;
	}
	
	@SuppressWarnings("unchecked") // type cast checked carefully
	private static void collectClassDependencies(Type type, Set<Class<?>> ret) {
		if(!(type instanceof Class<?>)) {
			// this is a generics stuff
			return;
		}
		if(type == boolean.class
				|| type == Boolean.class
				|| type == int.class
				|| type == Integer.class
				|| type == long.class
				|| type == Long.class
				|| type == float.class
				|| type == Float.class
				|| type == double.class
				|| type == Double.class
				|| type == String.class
				|| Enum.class.isAssignableFrom((Class<?>) type)) {
			return;
		}
		ret.add((Class<?>) type);
	}

	@Override
	public void contribute(SerializedType type, IImplicitTypeProvider implicitTypes) {
		// Value form applies only when there is exactly one member and it is marked as the value.
		// A class with a value member alongside other members falls through to describeNode, which
		// rejects it.
		boolean isValue = members.size() == 1 && members.get(0).getAnnotations().isValue();
		ContentSpecBuilders builders = new ContentSpecBuilders(implicitTypes);
		type.setSerializationSpec(isValue ? describeValue(builders) : describeNode(builders));
		// Validators are added after the spec is set.
		validationMethods.forEach(type::addValidator);
	}

	/**
	 * The single member's content must be usable as a plain value. Otherwise the class cannot be
	 * serialized as a value, and the error names the spec class.
	 */
	private ISerializedTypeSpec describeValue(ContentSpecBuilders builders) {
		MemberDescr theMember = members.get(0);
		ISerializedContentSpec content = describeAttribute(theMember, theMember.getAnnotations(), builders);
		if(content instanceof ISerializedValuableContentSpec) {
			return new SerializableValueSpec(getInstantiationClass(), (ISerializedValuableContentSpec) content);
		} else {
			throw ErrorMessages.classError(specClass,
					"The class value does not select a member that can be used"
					+ " as the value of a serializable type");
		}
	}

	private ISerializedTypeSpec describeNode(ContentSpecBuilders builders) {
		SerializedNodeSpec spec = new SerializedNodeSpec(getInstantiationClass());
		// Each member becomes either an include, whose content is merged into the node, or a named
		// attribute under the annotation's name.
		for(MemberDescr member : members) {
			MemberAnnotations annotations = member.getAnnotations();
			if(annotations.isValue()) {
				throw ErrorMessages.classError(specClass,
						"The class must either contains a single member annotated with "
								+ Value.class.getSimpleName() + ", or contains several members annotated with "
								+ Attribute.class.getSimpleName() + " or " + Include.class.getSimpleName()
						);
			} else if(annotations.isInclude()) {
				spec.addInclude(describeInclude(member, annotations, builders));
			} else {
				spec.addAttribute(annotations.name, describeAttribute(member, annotations, builders));
			}
		}
		return spec;
	}

	@SuppressWarnings("unchecked") 
	private <A, E extends Enum<E>> ISerializedContentSpec describeAttribute(MemberDescr member,
			MemberAnnotations annotations, ContentSpecBuilders builders) {
		// Primitive, collection and map types are tested before asValue is consulted, so a custom
		// value mapping on those members is handled, if at all, by the list and map helpers. For
		// every other type, asValue takes precedence over the built-in wrapper, String and enum
		// handling.
		Class<?> type = member.getType();
		if(type == boolean.class) {
			annotations.primitiveTypeChecks(specClass);
			return new ContentSpecs.BooleanValue(member.getBooleanAccessor());
		} else if(type == int.class) {
			annotations.primitiveTypeChecks(specClass);
			return new ContentSpecs.IntValue(member.getIntAccessor());
		} else if(type == long.class) {
			annotations.primitiveTypeChecks(specClass);
			return new ContentSpecs.LongValue(member.getLongAccessor());
		} else if(type == float.class) {
			annotations.primitiveTypeChecks(specClass);
			return new ContentSpecs.FloatValue(member.getFloatAccessor());
		} else if(type == double.class) {
			annotations.primitiveTypeChecks(specClass);
			return new ContentSpecs.DoubleValue(member.getDoubleAccessor());
		} else if(Iterable.class.isAssignableFrom(type)) {
			annotations.listTypeChecks(specClass);
			return describeListAttribute(member, annotations, builders);
		} else if(Map.class.isAssignableFrom(type)) {
			annotations.mapTypeChecks(specClass);
			return describeMapAttribute(member, annotations, builders);
		}
		AsValueSpec<A> value = (AsValueSpec<A>) annotations.asValue;
		if(value != null) {
			return builders.primitive(member.getObjectAccessor(),
					value.getValueProvider(), value.getParser()).getContent();
		} else if(type == Boolean.class) {
			annotations.primitiveClassChecks(specClass);
			return new ContentSpecs.BooleanWrapperValue(
					member.getObjectAccessor(),
					annotations.isSerializeIfNull()
					);
		} else if(type == Integer.class) {
			annotations.primitiveClassChecks(specClass);
			return new ContentSpecs.IntWrapperValue(
					member.getObjectAccessor(),
					annotations.isSerializeIfNull());
		} else if(type == Long.class) {
			annotations.primitiveClassChecks(specClass);
			return new ContentSpecs.LongWrapperValue(
					member.getObjectAccessor(),
					annotations.isSerializeIfNull());
		} else if(type == Float.class) {
			annotations.primitiveClassChecks(specClass);
			return new ContentSpecs.FloatWrapperValue(
					member.getObjectAccessor(),
					annotations.isSerializeIfNull());
		} else if(type == Double.class) {
			annotations.primitiveClassChecks(specClass);
			return new ContentSpecs.DoubleWrapperValue(
					member.getObjectAccessor(),
					annotations.isSerializeIfNull());
		} else if(type == String.class) {
			annotations.primitiveClassChecks(specClass);
			return new ContentSpecs.StringValue(
					member.getStringAccessor(),
					annotations.isSerializeIfNull());
		} else if(Enum.class.isAssignableFrom(type)) {
			annotations.primitiveClassChecks(specClass);
			return new ContentSpecs.EnumValue<E>(
					member.<E>getEnumAccessor(),
					annotations.isSerializeIfNull());
		} else {
			// Anything not matched above is treated as a nested serializable object.
			annotations.objectTypeChecks(specClass);
			return describeObjectAttribute(member, annotations, builders);
		}
	}

	private static <A> ISerializedContentSpec describeObjectAttribute(MemberDescr member,
			MemberAnnotations annotations, ContentSpecBuilders builders) {
		// Wraps the member as a nested object and applies the null policy. An explicit implicit
		// type and a custom presenter/builder are layered on only when annotated.
		ObjectMemberImpl<A> ret = builders.wrap(member.<A>getObjectAccessor()).ifNull(annotations.isSerializeIfNull());
		if(annotations.isImplicitSpecified()) {
			ret.implicitType(annotations.getImplicitType());
		}
		if(annotations.serialization != null) {
			ret.use(annotations.serialization.presenter, annotations.serialization.builder);
		}
		return ret.getContent();
	}

	/**
	 * Builds content that is merged into the enclosing node instead of stored under an attribute
	 * name.
	 */
	private static <A> ISerializedIncludableContentSpec describeInclude(MemberDescr member,
			MemberAnnotations annotations, ContentSpecBuilders builders) {
		ObjectMemberImpl<A> ret = builders.wrap(member.getObjectAccessor());
		if(annotations.serialization != null) {
			ret.use(annotations.serialization.presenter, annotations.serialization.builder);
			// Note that the used presenter must also be able to handle the included content.
		} 
		// The included object's type must be known, either from the annotation or from what the
		// builder could work out on its own. If neither gives a type, the member is rejected with
		// a request to add the implicit type annotation.
		if(annotations.isImplicitSpecified()) {
			ret.implicitType(annotations.getImplicitType());
		} else if(ret.getImplicitType() == null) {
			throw member.expectedAnnotation(ImplicitType.class,
					"The type of the included object cannot be automatically determined. "
					+ "Add an annotation to specify the type of the included object.");
			
		}
		ISerializedContentSpec content = ret.getContent();
		// The builders may produce content that cannot be included, for example through a custom
		// presenter. That is reported as an illegal state naming the content and the member.
		if(content instanceof ISerializedIncludableContentSpec) {
			return (ISerializedIncludableContentSpec) content;
		} else {
			throw new IllegalStateException("Built content is not includable"
					+ ". Content is " + content + ", member is " + member);
		}

	}

	@SuppressWarnings("unchecked") // cast checked through reflection
	static private <A, B> ISerializedContentSpec describeMapAttribute(MemberDescr member,
			MemberAnnotations annotations, ContentSpecBuilders builders) {
		// Index 0 is the map's key type and index 1 its value type.
		Type[] argTypes = member.getGenericTypeArguments();
		KeySpec<A> key = (KeySpec<A>) annotations.key;
		// With no key annotation, only String keys are allowed, and they use the shared string key
		// spec. For example, a Map<String, Integer> with no annotations gets STRING_KEY here and
		// INTEGER_VALUE further down.
		if(key == null) {
			if(argTypes[0] != String.class) {
				throw member.expectedAnnotation(Key.class,
				"Map fields require a @Key annotation the key type is not String");
			} else {
				key = (KeySpec<A>) STRING_KEY;
			}
		} else if(key.parser == null && argTypes[0] == String.class) {
			key.parser = (IValueParser<A>) STRING_PARSER;
			// TODO validate key if presenter is present
		}
		MapMemberImpl<A, B> ret = builders.wrap(member.<A, B>getMapAccessor())
				.keys(key.presenter, key.parser)
				.ifNull(annotations.isSerializeIfNull())
				.asList(annotations.asListAttribute);
		if(annotations.isImplicitSpecified()) {
			ret.implicitType(annotations.getImplicitType());
		}
		// A custom serialization takes precedence over any value mapping for the map's values.
		if(annotations.serialization != null) {
			ret.use(annotations.serialization.presenter, annotations.serialization.builder);
		}
		else {
			AsValueSpec<B> value = (AsValueSpec<B>) annotations.asValue;
			// With no explicit asValue, a String, Boolean, Integer, Long, Float or Double value
			// type picks a built-in value spec. Any other value type leaves value null and falls
			// through to object-valued map content.
			if(value == null) {
				Type type = argTypes[1];
				if(type == String.class) {
					value = (AsValueSpec<B>) STRING_VALUE;
				} else if(type == Boolean.class) {
					value = (AsValueSpec<B>) BOOLEAN_VALUE;
				} else if(type == Integer.class) {
					value = (AsValueSpec<B>) INTEGER_VALUE;
				} else if(type == Long.class) {
					value = (AsValueSpec<B>) LONG_VALUE;
				} else if(type == Float.class) {
					value = (AsValueSpec<B>) FLOAT_VALUE;
				} else if(type == Double.class) {
					value = (AsValueSpec<B>) DOUBLE_VALUE;
				}
			}
			if(value != null) {
				return ret.primitive(value.getValueProvider(),
						value.getParser()).getContent();
			}
		}
		return ret.getContent();
	}

	@SuppressWarnings("unchecked")
	static private <A, E extends Enum<E>> ISerializedContentSpec describeListAttribute(MemberDescr member,
			MemberAnnotations annotations, ContentSpecBuilders builders) {
		// Without a custom serialization, a String, enum or wrapper element type returns a
		// primitive list straight away, built with the static builders rather than the
		// implicit-type-aware ones. This path is taken even when asMap or asValue is set.
		if(annotations.serialization == null) {
			// Index 0 is the element type; the type checks done before this call ensure it exists.
			Type ptype = member.getGenericTypeArguments()[0]; // checked by the caller
			if(ptype == String.class) {
				return primitive(member.getListAccessor()).ifNull(annotations.isSerializeIfNull()).getContent();
			} else if(ptype instanceof Class && Enum.class.isAssignableFrom((Class<?>) ptype)) {
				// got an enum
				return enumList(member.<E>getListAccessor()).ifNull(annotations.isSerializeIfNull()).getContent();
			} else if(ptype == Boolean.class) {
				return primitive(member.getListAccessor(), BOOLEAN_PRESENTER, BOOLEAN_PARSER).ifNull(annotations.isSerializeIfNull()).getContent();
			} else if(ptype == Integer.class) {
				return primitive(member.getListAccessor(), INTEGER_PRESENTER, INTEGER_PARSER).ifNull(annotations.isSerializeIfNull()).getContent();
			} else if(ptype == Long.class) {
				return primitive(member.getListAccessor(), LONG_PRESENTER, LONG_PARSER).ifNull(annotations.isSerializeIfNull()).getContent();
			} else if(ptype == Float.class) {
				return primitive(member.getListAccessor(), FLOAT_PRESENTER, FLOAT_PARSER).ifNull(annotations.isSerializeIfNull()).getContent();
			} else if(ptype == Double.class) {
				return primitive(member.getListAccessor(), DOUBLE_PRESENTER, DOUBLE_PARSER).ifNull(annotations.isSerializeIfNull()).getContent();
			} 
		}
		// General path, for element types that are objects or lists with a custom serialization.
		ListMemberImpl<A> ret = builders.wrap(member.<A>getListAccessor())
				.ifNull(annotations.isSerializeIfNull());
		if(annotations.isImplicitSpecified()) {
			ret.implicitType(annotations.getImplicitType());
		}
		// Lets the list be written as a map, with keys produced by the annotation's presenter and
		// parser.
		if(annotations.asMap != null) {
			AsMapSpec<A> listKey = (AsMapSpec<A>) annotations.asMap;
			ret.asMap(listKey.presenter, listKey.parser);
		}
		// asValue is checked before serialization and returns straight away, so when both are
		// present the custom presenter/builder is not applied.
		if(annotations.asValue != null) {
			AsValueSpec<A> value = (AsValueSpec<A>) annotations.asValue;
			return ret.primitive(value.getValueProvider(), 
					value.getParser()).getContent();
		} else if(annotations.serialization != null) {
			ret.use(annotations.serialization.presenter, annotations.serialization.builder);
		}
		return ret.getContent();
	}
	
}
