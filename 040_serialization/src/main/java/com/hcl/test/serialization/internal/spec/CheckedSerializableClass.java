/*
 * Registers the members of one class for serialization. Each call checks a reflected getter and
 * setter pair, or a public field, against the kind of value it expects, then wraps it in an
 * accessor from AccessorsImpl and hands that to the shared SerializedTypeSpecBuilder. Every kind
 * has four entry points: a Method pair, a pair of method names, a Field, and a field name. The
 * name-based ones resolve names against the target class and then delegate to the reflection-based
 * ones, so each kind's type check lives in one place. Method pairs first pass getterSetterChecks,
 * which validates their shape and yields the member's type. A failed check throws before the
 * builder is called.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.ISerializableClass;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Holds only the builder and the target class, so calls are independent of each other. Each one
 * returns whatever the builder returns for the accessor it is given.
 */
public class CheckedSerializableClass implements ISerializableClass {

	/**
	 * Every registering method ends by passing its accessor to this builder, and returns the
	 * builder's result unchanged.
	 */
	private final SerializedTypeSpecBuilder builder;
	/**
	 * Used only by the name-based lookups. The Method and Field variants take whatever reflection
	 * objects they are given and check only their types.
	 */
	private final Class<?> _class;

	public CheckedSerializableClass(SerializedTypeSpecBuilder builder, Class<?> _class) {
		super();
		this.builder = builder;
		this._class = _class;
	}
	
	/**
	 * Validates the shape of a getter/setter pair and returns the member type: the getter's return
	 * type if there is a getter, otherwise the setter's single parameter type. For example, int
	 * getX() with setX(long) fails at the type comparison, while a lone setX(int) yields
	 * int.class. The setter's return type is not checked. Calls that come through resolve never
	 * have both methods null, because resolve rejects that case first.
	 */
	private static Class<?> getterSetterChecks(Method getter, Method setter) {
		if (getter != null) {
			if (getter.getParameterTypes().length > 0) {
				throw ErrorMessages.methodError(getter, "a getter should have 0 parameters");
			}
			if (getter.getReturnType() == void.class) {
				throw ErrorMessages.methodError(getter, "a getter should have a return type");
			}
		}
		if (setter != null) {
			if (setter.getParameterTypes().length != 1) {
				throw ErrorMessages.methodError(setter, "a setter should have 1 parameter");
			}
			// Compares Class objects by identity, so the types must match exactly. A setter taking
			// Object for a getter returning String is rejected, and so is setX(Integer) paired
			// with int getX().
			if (getter != null && setter.getParameterTypes()[0] != getter.getReturnType()) {
				throw ErrorMessages.methodError(setter, "the setter parameter should have the same type as the getter return type");
			}
		}
		
		
		// Every caller compares this type with the kind it expects. An error about the type is
		// then reported against the getter, even when the type came from the setter.
		return getter != null ? getter.getReturnType() : setter.getParameterTypes()[0];
	}
	
	/**
	 * Carries the result of resolve to the Method-based variants. Either field may be null, but
	 * resolve never returns both as null.
	 */
	private static class GetterSetter {
		public final Method getter;
		public final Method setter;
		public GetterSetter(Method getter, Method setter) {
			super();
			this.getter = getter;
			this.setter = setter;
		}
	};
	
	/**
	 * Both lookups find only public methods, including inherited ones. With a getter, the setter is
	 * looked up with the getter's return type as its single parameter. A setter overload taking any
	 * other type is not found and is reported as missing. Without a getter, the first public
	 * one-parameter method with the setter name is taken.
	 */
	private GetterSetter resolve(String getter, String setter) {
		// Two nested tries keep the two error messages apart. The outer catch covers only the
		// getter lookup, so a missing getter is reported before the setter is looked up at all.
		try {
			final Method g = getter != null ? _class.getMethod(getter) : null;
			try {
				// When a getter was found, the setter lookup uses that getter's return type, so
				// resolve already enforces the same type match that getterSetterChecks checks
				// again later.
				final Method s = setter != null ? (g != null ? _class.getMethod(setter, g.getReturnType()) : findSetter(setter)) : null;
				
				if (g == null && s == null) {
					// This exception is not a NoSuchMethodException or SecurityException, so
					// neither catch below wraps it, and it reaches the caller as is.
					throw new IllegalArgumentException("At least getter or setter must be specified");
				}
				
				return new GetterSetter(g, s);
				} catch (NoSuchMethodException | SecurityException e) {
					// Class.toString shapes the type text, so a String getter gives "Method
					// setName(class java.lang.String) does not exist" and an int getter gives
					// "setCount(int)". When findSetter fails, there is no getter and the
					// parentheses stay empty.
					throw new IllegalArgumentException("Method " + setter + "(" + (g != null ? g.getReturnType() : "") +") does not exist", e);
				}
			} catch (NoSuchMethodException | SecurityException e) {
				throw new IllegalArgumentException("Method " + getter + "() does not exist", e);
			}
	}

	/**
	 * Used only when no getter name is given, because then no parameter type is known.
	 * Class.getMethods returns its methods in no particular order, so when several one-parameter
	 * overloads share the name, which one is taken is not fixed.
	 */
	private Method findSetter(String name) throws NoSuchMethodException {
		for (Method m : _class.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == 1)
				return m;
		}
		// Caught by the inner catch in resolve and wrapped in an IllegalArgumentException there.
		throw new NoSuchMethodException(name);
	}
	
	/**
	 * Class.getField sees only public fields, including inherited ones. A private or
	 * package-private field of the same name is reported as not existing.
	 */
	private Field resolve(String fieldName) {
		try {
			return this._class.getField(fieldName);
		} catch (SecurityException | NoSuchFieldException e) {
			throw new IllegalArgumentException("Field " + fieldName + " does not exist", e);
		}
	}

	/**
	 * Accepts only primitive boolean: a getter returning Boolean fails here and belongs to
	 * booleanWrapperMethod. The primitive kinds each get a typed accessor and go to
	 * builder.member, which picks its overload from the accessor type.
	 */
	@Override
	public PrimitiveMember booleanMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (type != Boolean.TYPE)
			throw ErrorMessages.methodError(getter, "boolean return type expected");
		return builder.member(AccessorsImpl.booleanMethod(getter, setter));
	}

	@Override
	public PrimitiveMember booleanMethod(String getter, String setter) {
		// Name lookup happens first, so a missing method fails with IllegalArgumentException
		// before any type check runs.
		final GetterSetter gs = resolve(getter, setter);
		return booleanMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveMember booleanField(Field field) {
		// A field needs no shape check, only its declared type. The comparison is exact here too,
		// so an Integer field is rejected as int.
		if (field.getType() != Boolean.TYPE)
			throw ErrorMessages.fieldError(field, "boolean field expected");
		return builder.member(AccessorsImpl.booleanField(field));
	}
	
	@Override
	public PrimitiveMember booleanField(String name) {
		return booleanField(resolve(name));
	}


	@Override
	public PrimitiveMember intMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (type != Integer.TYPE)
			throw ErrorMessages.methodError(getter, "int return type expected");
		return builder.member(AccessorsImpl.intMethod(getter, setter));
	}


	@Override
	public PrimitiveMember intMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return intMethod(gs.getter, gs.setter);
	}
	
	@Override
	public PrimitiveMember intField(Field field) {
		if (field.getType() != Integer.TYPE)
			throw ErrorMessages.fieldError(field, "int field expected");
		return builder.member(AccessorsImpl.intField(field));
	}
	
	@Override
	public PrimitiveMember intField(String name) {
		return intField(resolve(name));
	}
	
	@Override
	public PrimitiveMember longMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (type != Long.TYPE)
			throw ErrorMessages.methodError(getter, "long return type expected");
		return builder.member(AccessorsImpl.longMethod(getter, setter));
	}

	@Override
	public PrimitiveMember longMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return longMethod(gs.getter, gs.setter);
	}
	
	@Override
	public PrimitiveMember longField(Field field) {
		if (field.getType() != Long.TYPE)
			throw ErrorMessages.fieldError(field, "long field expected");
		return builder.member(AccessorsImpl.longField(field));
	}
	
	@Override
	public PrimitiveMember longField(String name) {
		return longField(resolve(name));
	}
	
	@Override
	public PrimitiveMember floatMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (type != Float.TYPE)
			throw ErrorMessages.methodError(getter, "float return type expected");
		return builder.member(AccessorsImpl.floatMethod(getter, setter));
	}

	@Override
	public PrimitiveMember floatMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return floatMethod(gs.getter, gs.setter);
	}
	
	@Override
	public PrimitiveMember floatField(Field field) {
		if (field.getType() != Float.TYPE)
			throw ErrorMessages.fieldError(field, "float field expected");
		return builder.member(AccessorsImpl.floatField(field));
	}
	
	@Override
	public PrimitiveMember floatField(String name) {
		return floatField(resolve(name));
	}

	@Override
	public PrimitiveMember doubleMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (type != Double.TYPE)
			throw ErrorMessages.methodError(getter, "double return type expected");
		return builder.member(AccessorsImpl.doubleMethod(getter, setter));
	}

	@Override
	public PrimitiveMember doubleMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return doubleMethod(gs.getter, gs.setter);
	}
	
	@Override
	public PrimitiveMember doubleField(Field field) {
		if (field.getType() != Double.TYPE)
			throw ErrorMessages.fieldError(field, "double field expected");
		return builder.member(AccessorsImpl.doubleField(field));
	}
	
	@Override
	public PrimitiveMember doubleField(String name) {
		return doubleField(resolve(name));
	}
	
	/**
	 * The wrapper kinds accept only the exact boxed class. Unlike the primitive kinds, they share
	 * the untyped objectMethod or objectField accessor, and the choice of builder method carries
	 * the value type instead.
	 */
	@Override
	public PrimitiveMember booleanWrapperMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (type != Boolean.class)
			throw ErrorMessages.methodError(getter, "Boolean return type expected");
		return builder.booleanWrapperMember(AccessorsImpl.objectMethod(getter, setter));
	}
	
	@Override
	public PrimitiveMember booleanWrapperMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return booleanWrapperMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveMember booleanWrapperField(Field field) {
		if (field.getType() != Boolean.class)
			throw ErrorMessages.fieldError(field, "Boolean field expected");
		// Same builder call as the Method variant, so a Boolean field and a Boolean getter/setter
		// register the same way.
		return builder.booleanWrapperMember(AccessorsImpl.objectField(field));
	}

	@Override
	public PrimitiveMember booleanWrapperField(String name) {
		return booleanWrapperField(resolve(name));
	}

	
	@Override
	public PrimitiveMember intWrapperMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		// Rejects a primitive int getter, which belongs to intMethod. The wrapper and primitive
		// forms of a type never overlap.
		if (type != Integer.class)
			throw ErrorMessages.methodError(getter, "Integer return type expected");
		// Passed as a generic object accessor; intWrapperMember is what marks the value as an
		// Integer.
		return builder.intWrapperMember(AccessorsImpl.objectMethod(getter, setter));
	}

	@Override
	public PrimitiveMember intWrapperMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return intWrapperMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveMember intWrapperField(Field field) {
		if (field.getType() != Integer.class)
			throw ErrorMessages.fieldError(field, "Integer field expected");
		return builder.intWrapperMember(AccessorsImpl.objectField(field));
	}

	@Override
	public PrimitiveMember intWrapperField(String name) {
		return intWrapperField(resolve(name));
	}

	@Override
	public PrimitiveMember longWrapperMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (type != Long.class)
			throw ErrorMessages.methodError(getter, "Long return type expected");
		// Passes the same generic object accessor as the other wrapper kinds; only the builder
		// method differs.
		return builder.longWrapperMember(AccessorsImpl.objectMethod(getter, setter));
	}

	@Override
	public PrimitiveMember longWrapperMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return longWrapperMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveMember longWrapperField(Field field) {
		if (field.getType() != Long.class)
			throw ErrorMessages.fieldError(field, "Long field expected");
		return builder.longWrapperMember(AccessorsImpl.objectField(field));
	}

	@Override
	public PrimitiveMember longWrapperField(String name) {
		return longWrapperField(resolve(name));
	}

	@Override
	public PrimitiveMember floatWrapperMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (type != Float.class)
			throw ErrorMessages.methodError(getter, "Float return type expected");
		// Same pattern for Float: exact class match, generic accessor, wrapper-specific builder
		// method.
		return builder.floatWrapperMember(AccessorsImpl.objectMethod(getter, setter));
	}

	@Override
	public PrimitiveMember floatWrapperMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return floatWrapperMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveMember floatWrapperField(Field field) {
		if (field.getType() != Float.class)
			throw ErrorMessages.fieldError(field, "Float field expected");
		return builder.floatWrapperMember(AccessorsImpl.objectField(field));
	}

	@Override
	public PrimitiveMember floatWrapperField(String name) {
		return floatWrapperField(resolve(name));
	}

	@Override
	public PrimitiveMember doubleWrapperMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (type != Double.class)
			throw ErrorMessages.methodError(getter, "Double return type expected");
		// Same pattern for Double as for the other wrappers.
		return builder.doubleWrapperMember(AccessorsImpl.objectMethod(getter, setter));			
	}

	@Override
	public PrimitiveMember doubleWrapperMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return doubleWrapperMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveMember doubleWrapperField(Field field) {
		if (field.getType() != Double.class)
			throw ErrorMessages.fieldError(field, "Double field expected");
		return builder.doubleWrapperMember(AccessorsImpl.objectField(field));
	}

	@Override
	public PrimitiveMember doubleWrapperField(String name) {
		return doubleWrapperField(resolve(name));
	}

	@Override
	public PrimitiveMember stringMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		// String is final, so the identity comparison is the same as an assignability test.
		if (type != String.class)
			throw ErrorMessages.methodError(getter, "String return type expected");
		return builder.member(AccessorsImpl.stringMethod(getter, setter));
	}

	@Override
	public PrimitiveMember stringMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return stringMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveMember stringField(Field field) {
		if (field.getType() != String.class)
			throw ErrorMessages.fieldError(field, "String field expected");
		return builder.member(AccessorsImpl.stringField(field));
	}

	@Override
	public PrimitiveMember stringField(String name) {
		return stringField(resolve(name));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public PrimitiveMember enumMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		// isAssignableFrom lets any enum type pass, along with a getter declared to return Enum
		// itself.
		if (!Enum.class.isAssignableFrom(type))
			throw ErrorMessages.methodError(getter, "Enum return type expected");
		// The raw Enum type cannot be expressed with a concrete type argument here, which is why
		// the unchecked and raw-type warnings are suppressed.
		return builder.member(AccessorsImpl.enumMethod(getter, setter));
	}

	@Override
	public PrimitiveMember enumMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return enumMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveMember enumField(Field field) {
		if (!Enum.class.isAssignableFrom(field.getType()))
			throw ErrorMessages.fieldError(field, "Enum field expected");
		return builder.member(AccessorsImpl.enumField(field));
	}

	@Override
	public PrimitiveMember enumField(String name) {
		return enumField(resolve(name));
	}

	@Override
	public PrimitiveListMember booleanListMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		// Only the container is checked: any Iterable passes, and the element type cannot be seen
		// through erasure. The list kinds differ only in the presenter and parser pair given to
		// the builder, which handle the elements.
		if (!Iterable.class.isAssignableFrom(type))
			throw ErrorMessages.methodError(getter, "Iterable return type expected");
		// Pairs the list accessor with the boolean presenter and parser from
		// AnnotationSerializationUtil.
		return builder.primitiveListMember(AccessorsImpl.listMethod(getter, setter), AnnotationSerializationUtil.BOOLEAN_PRESENTER, AnnotationSerializationUtil.BOOLEAN_PARSER);
	}

	@Override
	public PrimitiveListMember booleanListMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return booleanListMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveListMember booleanListField(Field field) {
		if (!Iterable.class.isAssignableFrom(field.getType()))
			throw ErrorMessages.fieldError(field, "Iterable field expected");
		// The field form uses the same presenter and parser pair as the method form, so both write
		// and read elements alike.
		return builder.primitiveListMember(AccessorsImpl.listField(field), AnnotationSerializationUtil.BOOLEAN_PRESENTER, AnnotationSerializationUtil.BOOLEAN_PARSER);
	}

	@Override
	public PrimitiveListMember booleanListField(String name) {
		return booleanListField(resolve(name));
	}

	@Override
	public PrimitiveListMember intListMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (!Iterable.class.isAssignableFrom(type))
			throw ErrorMessages.methodError(getter, "Iterable return type expected");
		// Integer presenter and parser; the Iterable check is the same as for every list kind.
		return builder.primitiveListMember(AccessorsImpl.listMethod(getter, setter), AnnotationSerializationUtil.INTEGER_PRESENTER, AnnotationSerializationUtil.INTEGER_PARSER);
	}

	@Override
	public PrimitiveListMember intListMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return intListMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveListMember intListField(Field field) {
		if (!Iterable.class.isAssignableFrom(field.getType()))
			throw ErrorMessages.fieldError(field, "Iterable field expected");
		return builder.primitiveListMember(AccessorsImpl.listField(field), AnnotationSerializationUtil.INTEGER_PRESENTER, AnnotationSerializationUtil.INTEGER_PARSER);
	}

	@Override
	public PrimitiveListMember intListField(String name) {
		return intListField(resolve(name));
	}

	@Override
	public PrimitiveListMember longListMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (!Iterable.class.isAssignableFrom(type))
			throw ErrorMessages.methodError(getter, "Iterable return type expected");
		// Long presenter and parser; the check and accessor match the other primitive list kinds.
		return builder.primitiveListMember(AccessorsImpl.listMethod(getter, setter), AnnotationSerializationUtil.LONG_PRESENTER, AnnotationSerializationUtil.LONG_PARSER);
	}

	@Override
	public PrimitiveListMember longListMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return longListMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveListMember longListField(Field field) {
		if (!Iterable.class.isAssignableFrom(field.getType()))
			throw ErrorMessages.fieldError(field, "Iterable field expected");
		return builder.primitiveListMember(AccessorsImpl.listField(field), AnnotationSerializationUtil.LONG_PRESENTER, AnnotationSerializationUtil.LONG_PARSER);
	}

	@Override
	public PrimitiveListMember longListField(String name) {
		return longListField(resolve(name));
	}

	@Override
	public PrimitiveListMember floatListMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (!Iterable.class.isAssignableFrom(type))
			throw ErrorMessages.methodError(getter, "Iterable return type expected");
		// Float presenter and parser.
		return builder.primitiveListMember(AccessorsImpl.listMethod(getter, setter), AnnotationSerializationUtil.FLOAT_PRESENTER, AnnotationSerializationUtil.FLOAT_PARSER);
	}

	@Override
	public PrimitiveListMember floatListMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return floatListMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveListMember floatListField(Field field) {
		if (!Iterable.class.isAssignableFrom(field.getType()))
			throw ErrorMessages.fieldError(field, "Iterable field expected");
		return builder.primitiveListMember(AccessorsImpl.listField(field), AnnotationSerializationUtil.FLOAT_PRESENTER, AnnotationSerializationUtil.FLOAT_PARSER);
	}

	@Override
	public PrimitiveListMember floatListField(String name) {
		return floatListField(resolve(name));
	}

	@Override
	public PrimitiveListMember doubleListMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (!Iterable.class.isAssignableFrom(type))
			throw ErrorMessages.methodError(getter, "Iterable return type expected");
		// Double presenter and parser.
		return builder.primitiveListMember(AccessorsImpl.listMethod(getter, setter), AnnotationSerializationUtil.DOUBLE_PRESENTER, AnnotationSerializationUtil.DOUBLE_PARSER);
	}

	@Override
	public PrimitiveListMember doubleListMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return doubleListMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveListMember doubleListField(Field field) {
		if (!Iterable.class.isAssignableFrom(field.getType()))
			throw ErrorMessages.fieldError(field, "Iterable field expected");
		return builder.primitiveListMember(AccessorsImpl.listField(field), AnnotationSerializationUtil.DOUBLE_PRESENTER, AnnotationSerializationUtil.DOUBLE_PARSER);
	}

	@Override
	public PrimitiveListMember doubleListField(String name) {
		return doubleListField(resolve(name));
	}

	@Override
	public PrimitiveListMember stringListMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (!Iterable.class.isAssignableFrom(type))
			throw ErrorMessages.methodError(getter, "Iterable return type expected");
		// String lists use stringListMember, which takes no presenter or parser pair, unlike the
		// numeric and boolean list kinds.
		return builder.stringListMember(AccessorsImpl.listMethod(getter, setter));
	}

	@Override
	public PrimitiveListMember stringListMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return stringListMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveListMember stringListField(Field field) {
		if (!Iterable.class.isAssignableFrom(field.getType()))
			throw ErrorMessages.fieldError(field, "Iterable field expected");
		return builder.stringListMember(AccessorsImpl.listField(field));
	}

	@Override
	public PrimitiveListMember stringListField(String name) {
		return stringListField(resolve(name));
	}

	@SuppressWarnings({"rawtypes", "unchecked" })
	@Override
	public PrimitiveListMember enumListMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		if (!Iterable.class.isAssignableFrom(type))
			throw ErrorMessages.methodError(getter, "Iterable return type expected");
		// Registered through the same stringListMember call as string lists, with no enum-specific
		// presenter or parser passed.
		return builder.stringListMember(AccessorsImpl.listMethod(getter, setter));
	}

	@Override
	public PrimitiveListMember enumListMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return enumListMethod(gs.getter, gs.setter);
	}

	@Override
	public PrimitiveListMember enumListField(Field field) {
		if (!Iterable.class.isAssignableFrom(field.getType()))
			throw ErrorMessages.fieldError(field, "Iterable field expected");
		// The field form takes the same stringListMember call as the method form.
		return builder.stringListMember(AccessorsImpl.listField(field));
	}

	@Override
	public PrimitiveListMember enumListField(String name) {
		return enumListField(resolve(name));
	}
	
	@Override
	public <S> ListMember<S> listMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		// The general list kind checks only that the type is Iterable. The element type S is
		// inferred by the caller and not checked here.
		if (!Iterable.class.isAssignableFrom(type))
			throw ErrorMessages.methodError(getter, "Iterable return type expected");
		// Same list accessor as the primitive list kinds, but passed without a presenter or
		// parser, so builder.member chooses the overload from the accessor type.
		return builder.member(AccessorsImpl.listMethod(getter, setter));
	}

	@Override
	public <S> ListMember<S> listMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return listMethod(gs.getter, gs.setter);
	}

	@Override
	public <S> ListMember<S> listField(Field field) {
		if (!Iterable.class.isAssignableFrom(field.getType()))
			throw ErrorMessages.fieldError(field, "Iterable field expected");
		return builder.member(AccessorsImpl.listField(field));
	}

	@Override
	public <S> ListMember<S> listField(String name) {
		return listField(resolve(name));
	}
	
	@Override
	public <K, V> MapMember<K, V> mapMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		// A Map is required. An Iterable is not accepted, and neither is a Map-like type outside
		// java.util.Map.
		if (!Map.class.isAssignableFrom(type))
			throw ErrorMessages.methodError(getter, "Map return type expected");
		// Key and value types K and V are inferred by the caller and not checked against the map's
		// declared types.
		return builder.member(AccessorsImpl.mapMethod(getter, setter));
	}
	
	@Override
	public <K, V> MapMember<K, V> mapMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return mapMethod(gs.getter, gs.setter);
	}

	@Override
	public <K, V> MapMember<K, V> mapField(Field field) {
		if (!Map.class.isAssignableFrom(field.getType()))
			throw ErrorMessages.fieldError(field, "Map field expected");
		return builder.member(AccessorsImpl.mapField(field));
	}

	@Override
	public <K, V> MapMember<K, V> mapField(String name) {
		return mapField(resolve(name));
	}

	@Override
	public <T> ObjectMember<T> objectMethod(Method getter, Method setter) {
		final Class<?> type = getterSetterChecks(getter, setter);
		// Rejects primitives and String, but not wrappers, enums or collections. For example, a
		// getter returning Integer or a List passes here and registers as a plain object member.
		if (type.isPrimitive() || type.equals(String.class))
			throw ErrorMessages.methodError(getter, "non-primitive return type expected");
		return builder.member(AccessorsImpl.objectMethod(getter, setter));
	}

	@Override
	public <T> ObjectMember<T> objectMethod(String getter, String setter) {
		final GetterSetter gs = resolve(getter, setter);
		return objectMethod(gs.getter, gs.setter);
	}

	@Override
	public <T> ObjectMember<T> objectField(Field field) {
		// Rejects only primitives, so a String field passes here while a String getter fails
		// objectMethod. The field and method forms of this kind accept different sets of types.
		if (field.getType().isPrimitive())
			throw ErrorMessages.fieldError(field, "non-primitive type field expected");
		return builder.member(AccessorsImpl.objectField(field));
	}

	@Override
	public <T> ObjectMember<T> objectField(String name) {
		// As in every name-based variant, the field is resolved first and the type check runs in
		// the Field variant.
		return objectField(resolve(name));
	}
	
}
