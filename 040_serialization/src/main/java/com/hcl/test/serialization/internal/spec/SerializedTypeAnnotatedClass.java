/*
 * Reads a class annotated with SerializableType by reflection and turns its annotated public
 * fields and getter/setter methods into member descriptors, plus a list of validators from its
 * Validation methods. The constructor gathers everything once; describeAttributes then walks the
 * members and picks a builder call for each from its Java type and annotations, while
 * getClassDependencies reports the other classes those members refer to. A getter and a setter
 * that share an attribute name are merged into one member, and validate on that pair must pass
 * before it is kept. Fields come first in members, then the method pairs.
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
import static com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.STRING_VALUE;

import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.KeySpec;
import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.ListKeySpec;
import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.MemberAnnotations;
import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil.ValueSpec;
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
import com.hcl.test.serialization.spec.ISerializableClass.ListMember;
import com.hcl.test.serialization.spec.ISerializableClass.MapMember;
import com.hcl.test.serialization.spec.ISerializableClass.ObjectMember;
import com.hcl.test.serialization.spec.ISerializableClass.PrimitiveListMember;
import com.hcl.test.serialization.spec.ISerializableClass.PrimitiveMapMember;
import com.hcl.test.serialization.spec.annotation.Key;
import com.hcl.test.serialization.spec.annotation.SerializableType;
import com.hcl.test.serialization.spec.annotation.Validation;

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

public class SerializedTypeAnnotatedClass extends SerializedAnnotatedElement implements ISerializedTypeValidationDescriber {
	private final Class<?> specClass;
	/**
	 * Holds fields in getFields order followed by getter/setter pairs in HashMap iteration order,
	 * so the order of method-based members does not follow declaration order.
	 */
	private final List<MemberDescr> members = new ArrayList<>();
	private final List<IValidator> validationMethods = new ArrayList<>();

	public SerializedTypeAnnotatedClass(Class<?> specClass) {
		// The class is expected to carry SerializableType, since getType, getScope and the
		// instantiation class lookups all read this annotation.
		super(specClass.getAnnotation(SerializableType.class));
		this.specClass = specClass;
		
		// getFields returns only public fields, inherited ones included; a field for which
		// getMemberAnnotations returns null is not a member.
		for(Field field : specClass.getFields()) {
			MemberAnnotations annotations = AnnotationSerializationUtil.getMemberAnnotations(field);
			if(annotations!=null) {
				members.add(new FieldDesc(field, annotations));
			}
		}
		
		// Keyed by the annotated attribute name, so a getter and setter declaring the same name
		// end up in one descriptor.
		Map<String, GetterSetterDescr> attrs = new HashMap<>();
		for(Method method : specClass.getMethods()) {
			MemberAnnotations annotations = AnnotationSerializationUtil.getMemberAnnotations(method);
			if(annotations!=null) {
				// A second getter or second setter under the same name makes add throw, so
				// duplicates fail construction.
				attrs.computeIfAbsent(annotations.name, k -> new GetterSetterDescr())
						.add(method, annotations);
			}
			
			// Checked separately from member annotations, so one method can be both an attribute
			// accessor and a validator.
			if(method.isAnnotationPresent(Validation.class)) {
				addValidationMethod(method);
			}
		}
		// Pairs are validated only after every method has been added, because getMethods can
		// return a setter before its getter.
		for(GetterSetterDescr gs : attrs.values()) {
			gs.validate();
			members.add(gs);
		}
	}

	private void addValidationMethod(Method method) {
		// The validator later calls the method on the validated object with no arguments, which is
		// why static methods and methods with parameters are rejected here.
		if(Modifier.isStatic(method.getModifiers()) || method.getParameterCount()>0) {
			throw ErrorMessages.methodError(method, new StringBuilder("Methods annotated with ")
					.append(Validation.class.getSimpleName())
					.append(" under a class annotated with ")
					.append(SerializableType.class.getSimpleName())
					.append(" must not be static and must have 0 parameters")
					.toString());
		}
		validationMethods.add(new ValidatorMethod(method));
	}

	@Override
	protected String getDefaultType() {
		return specClass.getSimpleName();
	}
	
	@Override
	public Class<?> getTargetClass() {
		Class<?> targetClass = super.getTargetClass();
		// When the annotation names no target, the spec class itself is the target, so
		// getInstantiationClass also falls back to it.
		return targetClass != null ? targetClass : specClass;
	}

	@Override
	public Collection<Class<?>> getClassDependencies() {
		// The set removes repeats: two members of type Foo add Foo once.
		HashSet<Class<?>> ret = new HashSet<>();
		for(MemberDescr member : members) {
			Class<?> type = member.getType();
			// Lists are tested before maps and scalars; the element type counts only when neither
			// a value nor a serialization annotation is given, so List<Foo> adds Foo while an
			// annotated list adds nothing.
			if(Iterable.class.isAssignableFrom(type)) {
				MemberAnnotations annotations = member.getAnnotations();
				if(annotations.value==null && annotations.serialization==null) {
					Type ptype = member.getGenericTypeArguments()[0];
					collectClassDependencies(ptype, ret);
				}
				continue;
			}
			
			// Maps add no dependency, whatever their key and value types are.
			if(Map.class.isAssignableFrom(type)) {
				continue;
			}
			if(type==boolean.class || type==Boolean.class ||
					type==int.class || type==Integer.class ||
					type==long.class || type==Long.class ||
					type==float.class || type==Float.class ||
					type==double.class || type==Double.class ||
					type==String.class) {
				continue;
			}
			if(Enum.class.isAssignableFrom(type)) {
				continue;
			}
			// Anything left is an object member, so its declared class is a dependency; for
			// example a field of type Address adds Address.
			collectClassDependencies(type, ret);
		}
		return ret;
	}
	
	private static void collectClassDependencies(Type type, Set<Class<?>> result) {
		// Only plain classes are collected: for List<List<Foo>> the element type is a
		// parameterized type, so nothing is added.
		if(!(type instanceof Class<?>)) return;

		if(type==boolean.class || type==Boolean.class ||
				type==int.class || type==Integer.class ||
				type==long.class || type==Long.class ||
				type==float.class || type==Float.class ||
				type==double.class || type==Double.class ||
				type==String.class) {
			return;
		}
		if(Enum.class.isAssignableFrom((Class<?>)type)) {
			return;
		}
		result.add((Class<?>)type);
	}

	
	
	@Override
	public void describeAttributes(SerializedTypeSpecBuilder builder) {
		for(MemberDescr member : members) {
			registerMember(member, builder);
		}
	}
	
	@SuppressWarnings("unchecked")
	private <A, B> void registerMember(MemberDescr member, SerializedTypeSpecBuilder builder) {
		MemberAnnotations annotations = member.getAnnotations();
		String name = annotations.name;
		Class<?> type = member.getType();
		if(type==boolean.class) {
			// Each scalar branch runs primitiveTypeChecks first, so anything it rejects is raised
			// before the member reaches the builder.
			annotations.primitiveTypeChecks(specClass);
			builder.member(member.getBooleanAccessor()).attribute(name);
		} else if(type==Boolean.class) {
			annotations.primitiveTypeChecks(specClass);
			// Wrapper types use the generic object accessor with a matching wrapper builder method
			// instead of the primitive accessor used for boolean, int, long, float and double.
			builder.booleanWrapperMember(member.getObjectAccessor()).attribute(name);
		} else if(type==int.class) {
			annotations.primitiveTypeChecks(specClass);
			builder.member(member.getIntAccessor()).attribute(name);
		} else if(type==Integer.class) {
			annotations.primitiveTypeChecks(specClass);
			builder.intWrapperMember(member.getObjectAccessor()).attribute(name);
		} else if(type==long.class) {
			annotations.primitiveTypeChecks(specClass);
			builder.member(member.getLongAccessor()).attribute(name);
		} else if(type==Long.class) {
			annotations.primitiveTypeChecks(specClass);
			builder.longWrapperMember(member.getObjectAccessor()).attribute(name);
		} else if(type==float.class) {
			annotations.primitiveTypeChecks(specClass);
			builder.member(member.getFloatAccessor()).attribute(name);
		} else if(type==Float.class) {
			annotations.primitiveTypeChecks(specClass);
			builder.floatWrapperMember(member.getObjectAccessor()).attribute(name);
		} else if(type==double.class) {
			annotations.primitiveTypeChecks(specClass);
			builder.member(member.getDoubleAccessor()).attribute(name);
		} else if(type==Double.class) {
			annotations.primitiveTypeChecks(specClass);
			builder.doubleWrapperMember(member.getObjectAccessor()).attribute(name);
		} else if(type==String.class) {
			annotations.primitiveTypeChecks(specClass);
			builder.member(member.getStringAccessor()).attribute(name);
		} else if(Enum.class.isAssignableFrom(type)) {
			annotations.primitiveTypeChecks(specClass);
			builder.member(member.getEnumAccessor()).attribute(name);
		} else if(Iterable.class.isAssignableFrom(type)) {
			annotations.listTypeChecks(specClass);
			registerListMember(member, builder, annotations, name);
		} else if(Map.class.isAssignableFrom(type)) {
			annotations.mapTypeChecks(specClass);
			registerMapMember(member, builder, annotations, name);
		} else {
			registerObjectMember(member, builder, annotations, name);
		}
	}

	@SuppressWarnings("unchecked")
	private static <A> void registerObjectMember(MemberDescr member, SerializedTypeSpecBuilder builder,
			MemberAnnotations annotations, String name) {
		ObjectMember<A> obj = builder.member(member.getObjectAccessor());
		// A value annotation makes the member a parsed primitive attribute; implicit type, include
		// and serialization settings are then not consulted.
		ValueSpec<A> value = (ValueSpec<A>)annotations.value;
		if(value!=null) {
			obj.primitive(value.getValueProvider(), value.getParser()).attribute(name);
		} else {
			if(annotations.isImplicitSpecified()) {
				// implicitType returns the member builder to continue with, so the result replaces
				// obj before include or object is called.
				obj = obj.implicitType(annotations.getImplicitType());
			}
			if(annotations.serialization!=null) {
				// include registers without the attribute name, while object registers under name;
				// both forms pass the serialization presenter and deserializer helper when one is
				// given.
				if(annotations.isInclude()) {
					obj.include(annotations.serialization.presenter, annotations.serialization.deserializerHelper);
				} else {
					obj.object(name, annotations.serialization.presenter, annotations.serialization.deserializerHelper);
				}
			} else {
				if(annotations.isInclude()) {
					obj.include();
				} else {
					obj.object(name);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <A, B> void registerMapMember(MemberDescr member, SerializedTypeSpecBuilder builder,
			MemberAnnotations annotations, String name) {
		// Index 0 is the key type argument and index 1 the value type argument.
		Type[] argTypes = member.getGenericTypeArguments();
		KeySpec<A> key = (KeySpec<A>)annotations.key;
		// Without a Key annotation only String keys are allowed: Map<String, Foo> uses STRING_KEY,
		// while Map<Integer, Foo> throws through expectedAnnotation.
		if(key==null) {
			if(argTypes[0]!=String.class) {
				throw member.expectedAnnotation(Key.class, "Map fields require a key provider when the key type is not String");
			}
			key = (KeySpec<A>) STRING_KEY;
		}
		
		MapMember<A, B> map = builder.member(member.getMapAccessor());
		if(annotations.isImplicitSpecified()) {
			map = map.implicitType(annotations.getImplicitType());
		}
		// A serialization annotation takes precedence over both an explicit value annotation and
		// the value type inferred below.
		if(annotations.serialization!=null) {
			map.map(name, key.presenter, key.parser, annotations.serialization.presenter, annotations.serialization.deserializerHelper);
		} else {
			ValueSpec<B> value = (ValueSpec<B>)annotations.value;
			// The value spec is inferred from the map's value type: Map<String, Integer> picks
			// INTEGER_VALUE, but Map<String, Foo> or an enum value type leaves value null and
			// falls through to map.map without a primitive spec.
			if(value==null) {
				Type type = argTypes[1];
				if(type==String.class) {
					value = (ValueSpec<B>) STRING_VALUE;
				} else if(type==Boolean.class) {
					value = (ValueSpec<B>) BOOLEAN_VALUE;
				} else if(type==Integer.class) {
					value = (ValueSpec<B>) INTEGER_VALUE;
				} else if(type==Long.class) {
					value = (ValueSpec<B>) LONG_VALUE;
				} else if(type==Float.class) {
					value = (ValueSpec<B>) FLOAT_VALUE;
				} else if(type==Double.class) {
					value = (ValueSpec<B>) DOUBLE_VALUE;
				}
			}
			if(value!=null) {
				PrimitiveMapMember<A, B> primitive = map.primitive(value.getValueProvider(), value.getParser());
				// The nullable flag only affects the primitive value path; object-valued maps are
				// registered without it.
				if(annotations.nullable) {
					primitive = primitive.nullAccepted();
				}
				primitive.map(name, key.presenter, key.parser);
			} else {
				map.map(name, key.presenter, key.parser);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <A> void registerListMember(MemberDescr member, SerializedTypeSpecBuilder builder,
			MemberAnnotations annotations, String name) {
		// Order of precedence for lists: a value annotation first, then a serialization
		// annotation, then inference from the element type.
		if(annotations.value!=null) {
			ValueSpec<A> value = (ValueSpec<A>)annotations.value;
			builder.member(member.getListAccessor())
				.primitive(value.getValueProvider(), value.getParser())
				.strings(name);
		} else if(annotations.serialization!=null) {
			ListMember<A> list = builder.member(member.getListAccessor());
			if(annotations.isImplicitSpecified()) {
				list = list.implicitType(annotations.getImplicitType());
			}
			// With a list key the list is registered through map, keyed by the listKey presenter
			// and parser; otherwise it is a plain objects list.
			if(annotations.listKey!=null) {
				ListKeySpec<A> listKey = (ListKeySpec<A>)annotations.listKey;
				list.map(name, listKey.presenter, listKey.parser, annotations.serialization.presenter, annotations.serialization.deserializerHelper);
			} else {
				list.objects(name, annotations.serialization.presenter, annotations.serialization.deserializerHelper);
			}
		} else {
			// Element types are matched by identity: List<Integer> picks the INTEGER presenter and
			// parser, while a non-class element type such as Foo<Bar> matches none and reaches the
			// object list path.
			Type ptype = member.getGenericTypeArguments()[0];
			PrimitiveListMember stringList = null;
			if(ptype==String.class) {
				stringList = builder.stringListMember(member.getListAccessor());
			} else if(ptype instanceof Class<?> && Enum.class.isAssignableFrom((Class<?>)ptype)) {
				stringList = builder.enumListMember(member.getListAccessor());
			} else if(ptype==Boolean.class) {
				stringList = builder.primitiveListMember(member.getListAccessor(),
						BOOLEAN_PRESENTER, BOOLEAN_PARSER);
			} else if(ptype==Integer.class) {
				stringList = builder.primitiveListMember(member.getListAccessor(),
						INTEGER_PRESENTER, INTEGER_PARSER);
			} else if(ptype==Long.class) {
				stringList = builder.primitiveListMember(member.getListAccessor(),
						LONG_PRESENTER, LONG_PARSER);
			} else if(ptype==Float.class) {
				stringList = builder.primitiveListMember(member.getListAccessor(),
						FLOAT_PRESENTER, FLOAT_PARSER);
			} else if(ptype==Double.class) {
				stringList = builder.primitiveListMember(member.getListAccessor(),
						DOUBLE_PRESENTER, DOUBLE_PARSER);
			}
			// A non-null stringList means the elements were recognised as scalars, so nullable is
			// applied and the list is registered with strings.
			if(stringList!=null) {
				if(annotations.nullable) {
					stringList = stringList.nullAccepted();
				}
				stringList.strings(name);
			} else {
				// Elements that are not scalars are handled as described objects, with the same
				// implicit type and list key handling as the serialization branch.
				ListMember<A> list = builder.member(member.getListAccessor());
				if(annotations.isImplicitSpecified()) {
					list = list.implicitType(annotations.getImplicitType());
				}
				if(annotations.listKey!=null) {
					ListKeySpec<A> listKey = (ListKeySpec<A>)annotations.listKey;
					list.map(name, listKey.presenter, listKey.parser);
				} else {
					list.objects(name);
				}
			}
		}
	}

	/**
	 * Builds every accessor from the single field, so both reading and writing go through that
	 * field.
	 */
	private static class FieldDesc implements MemberDescr {
		private Field field;
		private MemberAnnotations annotations;

		public FieldDesc(Field field, MemberAnnotations annotations) {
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
	}
	/**
	 * Holds at most one zero-parameter getter and one one-parameter setter for a single attribute
	 * name, plus the annotations merged from both.
	 */
	protected static class GetterSetterDescr implements MemberDescr {
		private Method getter;
		private Method setter;
		private MemberAnnotations annotations;
		
		public GetterSetterDescr() {
		}

		public void add(Method m, MemberAnnotations annotations) {
			// The parameter count decides the role: zero parameters makes a getter, one parameter
			// a setter.
			if(m.getParameterCount()==0) {
				if(getter!=null) {
					throw ErrorMessages.methodError(m, new StringBuilder("Duplicate getter for attribute ")
							.append(annotations.name)
							.toString());
				}
				getter = m;
			} else if(m.getParameterCount()==1) {
				if(setter!=null) {
					throw ErrorMessages.methodError(m, new StringBuilder("Duplicate setter for attribute ")
							.append(annotations.name)
							.toString());
				}
				setter = m;
			}
			// The first method's annotations are kept as they are; each later method's annotations
			// are merged into them through merge.
			if(this.annotations==null) {
				this.annotations = annotations;
			} else {
				this.annotations = this.annotations.merge(annotations, m);
			}
		}
		
		public void validate() {
			if(getter!=null && setter!=null) {
				Class<?> gtype = getter.getReturnType();
				Class<?> stype = setter.getParameterTypes()[0];
				// Types must be equal classes, so an int getter paired with an Integer setter is
				// rejected.
				if(!gtype.equals(stype)) {
					throw ErrorMessages.methodError(setter, new StringBuilder("The argument type of the setter method does not match the return type of the getter method for attribute ")
							.append(annotations.name)
							.toString());
				}
			}
		}

		@Override
		public MemberAnnotations getAnnotations() {
			return annotations;
		}

		@Override
		public Class<?> getType() {
			// The getter is preferred for the member type, and the setter's parameter type is used
			// only when there is no getter; getGenericTypeArguments follows the same rule.
			if(getter!=null) {
				return getter.getReturnType();
			} else {
				return setter.getParameterTypes()[0];
			}
		}

		@Override
		public Type[] getGenericTypeArguments() {
			if(getter!=null) {
				return AnnotationSerializationUtil.getReturnTypeArguments(getter);
			} else {
				return AnnotationSerializationUtil.getParameterTypeArguments(setter);
			}
		}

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
			// Errors point at the getter when there is one, otherwise at the setter.
			return ErrorMessages.expectedAnnotation(getter!=null ? getter : setter, annotation, explanation);
		}
	}
	
	/**
	 * Lets registerMember and getClassDependencies treat public fields and getter/setter pairs
	 * alike, with each implementation supplying its own accessors.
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
		<K,V> MapAccessor<K,V> getMapAccessor();
		<T> ObjectAccessor<T> getObjectAccessor();
		IllegalArgumentException expectedAnnotation(Class<?> annotation, String explanation);
	}

	@Override
	public Collection<IValidator> getValidators() {
		// Returns the internal list itself, filled once by the constructor.
		return validationMethods;
	}
	
	private static class ValidatorMethod implements IValidator {
		private final Method method;

		public ValidatorMethod(Method method) {
			this.method = method;
		}

		@Override
		public void validate(Object object) throws Exception {
			try {
				// The method is invoked on the validated object with no arguments, and a validator
				// reports failure by throwing.
				method.invoke(object);
			} catch(InvocationTargetException e) {
				// Unwraps the reflective wrapper so callers see the validator's own exception; a
				// cause that is not an Exception, such as an Error, leaves the
				// InvocationTargetException to be rethrown.
				if(e.getCause() instanceof Exception) {
					throw (Exception)e.getCause();
				}
				throw e;
			}
		}
	}
}
