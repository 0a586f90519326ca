/*
 * Builds the member specifications of one Java class by finding its accessors through reflection,
 * checking their shape and type, and passing an accessor to an inherited factory for the matching
 * member kind. Every member kind has four entry points: getter/setter Method objects,
 * getter/setter names, a Field, and a field name. The name-based forms resolve against _class and
 * then delegate to the reflective forms, which hold all the checks. Method pairs go through
 * getterSetterChecks, which yields the member type, and then through a per-kind type test; fields
 * are tested directly on Field.getType().
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.IClassNode;
import com.hcl.test.serialization.spec.IClassValue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Specification for a set of properties for a given Java class
 */
public class ClassContentSpecBuilder extends BaseContentSpecBuilder implements IClassNode.IAttributeSpecBuilder, IClassNode.IIncludeSpecBuilder, IClassValue {
   /**
    * The class every name lookup runs against, set once in the constructor. Only public members
    * are found, because lookups use getMethod, getMethods and getField, which also return public
    * inherited members.
    */
   private final Class<?> _class;
   
   /**
    * The implicit type provider is handed to the base builder; nothing in this class reads it
    * directly.
    */
   public ClassContentSpecBuilder(Class<?> clazz, IImplicitTypeProvider implicitTypes) {
      super(implicitTypes);
      this._class = clazz;
   }

   /**
    * Checks an accessor pair and returns the member type, which is the getter's return type, or the
    * setter's parameter type when there is no getter. A getter must take no parameters and return something other than void, and a setter
    * must take exactly one parameter. Every caller then compares this type itself, so the per-kind
    * rule is applied after these shape checks.
    */
   private static Class<?> getterSetterChecks(Method getter, Method setter) {
      if (getter != null) {
         if (getter.getParameterTypes().length > 0) {
            throw ErrorMessages.methodError(getter, "a getter should have 0 parameters");
         }
         // Without this test a void method such as a public void reset() would pass as a
         // zero-argument getter.
         if (getter.getReturnType() == void.class) {
            throw ErrorMessages.methodError(getter, "a getter should have a return type");
         }
      }
      if (setter != null) {
         if (setter.getParameterTypes().length != 1) {
            throw ErrorMessages.methodError(setter, "a setter should have 1 parameter");
         }
         // Example: a public int getCount() paired with setCount(long) passes the getter checks
         // and fails here, because long is not int. The setter's own return type is never
         // examined, so a setter that returns this or any other value is accepted.
         if (getter != null && setter.getParameterTypes()[0]!=getter.getReturnType()) {
            throw ErrorMessages.methodError(setter, "the setter parameter should have the same type as the getter return type");
         }
      }
      // When both are present the two types are already equal, so the getter's type is returned.
      // In the setter-only case the earlier check guarantees exactly one parameter. On the
      // name-based path resolve ensures that at least one of the two is non-null.
      return getter != null ? getter.getReturnType() : setter.getParameterTypes()[0];
   }

   /**
    * Pair returned by resolve. Either member may be null for a read-only or write-only member, but
    * resolve never returns one with both null.
    */
   private static class GetterSetter {
      public final Method getter;
      public final Method setter;

      public GetterSetter(Method getter, Method setter) {
         this.getter = getter;
         this.setter = setter;
      }
   }
   
   
   /**
    * Turns a getter name and a setter name, either of which may be null, into public Method
    * objects of _class. The getter is looked up first because its return type selects the setter
    * overload. Lookup failures become IllegalArgumentException with the cause attached. No shape
    * or type checks happen here; they run in the Method overload that each name-based method calls
    * next.
    */
   private GetterSetter resolve(String getter, String setter) {
      Method g;
      try {
         // getMethod with no parameter types matches only a public zero-argument method, so a
         // getter overload that takes parameters is never picked.
         g = getter!=null ? _class.getMethod(getter) : null;
      }
      catch (NoSuchMethodException | SecurityException e) {
         throw new IllegalArgumentException("Method "+getter+"() does not exist", e);
      }
      Method s;
      try {
         // With a getter, the setter is looked up by name with the getter's return type as its only
         // parameter type; without one, the first public one-parameter method of that name is used.
         // With a getter, an overload taking any other type is not matched and ends in the
         // IllegalArgumentException below, even if a method with that name exists.
         s = setter!=null ? (g!=null ? _class.getMethod(setter, g.getReturnType()) : findSetter(setter)) : null;
      }
      catch (NoSuchMethodException | SecurityException e) {
         // The message shows the expected parameter through Class.toString. For a getter returning
         // String it reads like setName(class java.lang.String); without a getter the parentheses
         // are empty.
         throw new IllegalArgumentException("Method "+setter+"("+(g!=null ? g.getReturnType() : "")+") does not exist", e);
      }
      // Both names null is the only way to reach this line, since any failed lookup has already
      // thrown above.
      if (g==null && s==null) throw new IllegalArgumentException("At least getter or setter must be specified");
      return new GetterSetter(g, s);
   }

   /**
    * Scans the public methods, inherited ones included, and takes the first one with this name and
    * exactly one parameter. If several one-parameter overloads share the name, the winner depends
    * on the order of getMethods(), which the platform does not specify. When nothing matches,
    * NoSuchMethodException is thrown and resolve wraps it.
    */
   private Method findSetter(String name) throws NoSuchMethodException {
      for (Method m : _class.getMethods()) {
         if (m.getName().equals(name) && m.getParameterTypes().length == 1) return m;
      }
      throw new NoSuchMethodException(name);
   }

   /**
    * Finds a public field, including one inherited from a superclass or interface. A missing or
    * non-public field ends in IllegalArgumentException.
    */
   private Field resolve(String field) {
      Field f;
      try {
         f = _class.getField(field);
      }
      catch (SecurityException | NoSuchFieldException e) {
         throw new IllegalArgumentException("Field "+field+" does not exist", e);
      }
      return f;
   }
   
   /**
    * The type test is exact identity, so a getter returning Boolean fails here and belongs to
    * booleanWrapperMethod. For example, boolean isOn() with setOn(boolean) yields boolean.class
    * and passes.
    */
   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl booleanMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type!=boolean.class) {
         throw ErrorMessages.methodError(getter, "boolean return type expected");
      }
      return primitive(AccessorsImpl.booleanMethod(getter, setter));
   }

   /**
    * resolve only locates the methods and the overload above validates them. A pair that is found
    * by name but has the wrong type therefore fails with the typed error rather than a lookup
    * error.
    */
   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl booleanMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return booleanMethod(gs.getter, gs.setter);
   }

   /**
    * No getter/setter pairing applies to fields, only the exact boolean type test; a field
    * declared as Boolean is rejected.
    */
   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl booleanField(Field field) {
      if (field.getType()!=boolean.class) {
         throw ErrorMessages.fieldError(field, "boolean field expected");
      }
      return primitive(AccessorsImpl.booleanField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl booleanField(String field) {
      return booleanField(resolve(field));
   }

   /**
    * Follows the booleanMethod pattern for int: int getCount() passes, while long getCount() or
    * Integer getCount() fails with the int message.
    */
   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl intMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type!=int.class) {
         throw ErrorMessages.methodError(getter, "int return type expected");
      }
      return primitive(AccessorsImpl.intMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl intMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return intMethod(gs.getter, gs.setter);
   }

   /**
    * Only a field declared exactly as int passes; short, long and Integer fields are rejected.
    */
   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl intField(Field field) {
      if (field.getType()!=int.class) {
         throw ErrorMessages.fieldError(field, "int field expected");
      }
      return primitive(AccessorsImpl.intField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl intField(String field) {
      return intField(resolve(field));
   }

   /**
    * No widening is applied: an int getter is rejected here even though int converts to long in
    * Java.
    */
   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl longMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type!=long.class) {
         throw ErrorMessages.methodError(getter, "long return type expected");
      }
      return primitive(AccessorsImpl.longMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl longMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return longMethod(gs.getter, gs.setter);
   }

   /**
    * A field declared as long passes; an int or Long field fails with the long message.
    */
   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl longField(Field field) {
      if (field.getType()!=long.class) {
         throw ErrorMessages.fieldError(field, "long field expected");
      }
      return primitive(AccessorsImpl.longField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl longField(String field) {
      return longField(resolve(field));
   }

   /**
    * float and double are kept apart by identity, so a double getter cannot be registered as a
    * float member.
    */
   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl floatMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type!=float.class) {
         throw ErrorMessages.methodError(getter, "float return type expected");
      }
      return primitive(AccessorsImpl.floatMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl floatMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return floatMethod(gs.getter, gs.setter);
   }

   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl floatField(Field field) {
      if (field.getType()!=float.class) {
         throw ErrorMessages.fieldError(field, "float field expected");
      }
      return primitive(AccessorsImpl.floatField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl floatField(String field) {
      return floatField(resolve(field));
   }

   /**
    * Same pattern with double; a float getter is rejected rather than widened.
    */
   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl doubleMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type!=double.class) {
         throw ErrorMessages.methodError(getter, "double return type expected");
      }
      return primitive(AccessorsImpl.doubleMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl doubleMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return doubleMethod(gs.getter, gs.setter);
   }

   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl doubleField(Field field) {
      if (field.getType()!=double.class) {
         throw ErrorMessages.fieldError(field, "double field expected");
      }
      return primitive(AccessorsImpl.doubleField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveMemberImpl doubleField(String field) {
      return doubleField(resolve(field));
   }

   /**
    * Wrapper kinds accept only the boxed class and build the accessor with the general
    * objectMethod, since a boxed member can hold null. The Boolean-specific part is supplied by
    * the inherited booleanWrapper factory, not by the accessor.
    */
   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl booleanWrapperMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type!=Boolean.class) {
         throw ErrorMessages.methodError(getter, "Boolean return type expected");
      }
      return booleanWrapper(AccessorsImpl.objectMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl booleanWrapperMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return booleanWrapperMethod(gs.getter, gs.setter);
   }

   /**
    * Only a field declared exactly as Boolean passes; a primitive boolean field belongs to
    * booleanField.
    */
   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl booleanWrapperField(Field field) {
      if (field.getType()!=Boolean.class) {
         throw ErrorMessages.fieldError(field, "Boolean field expected");
      }
      return booleanWrapper(AccessorsImpl.objectField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl booleanWrapperField(String field) {
      return booleanWrapperField(resolve(field));
   }

   /**
    * Like booleanWrapperMethod for Integer. A getter declared as Number or int is rejected because
    * the comparison is exact.
    */
   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl intWrapperMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type!=Integer.class) {
         throw ErrorMessages.methodError(getter, "Integer return type expected");
      }
      return intWrapper(AccessorsImpl.objectMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl intWrapperMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return intWrapperMethod(gs.getter, gs.setter);
   }

   /**
    * An int field fails here with the Integer message; the primitive form is intField.
    */
   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl intWrapperField(Field field) {
      if (field.getType()!=Integer.class) {
         throw ErrorMessages.fieldError(field, "Integer field expected");
      }
      return intWrapper(AccessorsImpl.objectField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl intWrapperField(String field) {
      return intWrapperField(resolve(field));
   }

   /**
    * Long wrapper form: the member type must be exactly Long, and the accessor is the general
    * object accessor handed to longWrapper.
    */
   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl longWrapperMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type!=Long.class) {
         throw ErrorMessages.methodError(getter, "Long return type expected");
      }
      return longWrapper(AccessorsImpl.objectMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl longWrapperMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return longWrapperMethod(gs.getter, gs.setter);
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl longWrapperField(Field field) {
      if (field.getType()!=Long.class) {
         throw ErrorMessages.fieldError(field, "Long field expected");
      }
      return longWrapper(AccessorsImpl.objectField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl longWrapperField(String field) {
      return longWrapperField(resolve(field));
   }

   /**
    * Float wrapper form; a Double or float member type fails the exact comparison.
    */
   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl floatWrapperMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type!=Float.class) {
         throw ErrorMessages.methodError(getter, "Float return type expected");
      }
      return floatWrapper(AccessorsImpl.objectMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl floatWrapperMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return floatWrapperMethod(gs.getter, gs.setter);
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl floatWrapperField(Field field) {
      if (field.getType()!=Float.class) {
         throw ErrorMessages.fieldError(field, "Float field expected");
      }
      return floatWrapper(AccessorsImpl.objectField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl floatWrapperField(String field) {
      return floatWrapperField(resolve(field));
   }

   /**
    * Double wrapper form, following the same pattern as the other boxed kinds with doubleWrapper
    * as the factory.
    */
   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl doubleWrapperMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type!=Double.class) {
         throw ErrorMessages.methodError(getter, "Double return type expected");
      }
      return doubleWrapper(AccessorsImpl.objectMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl doubleWrapperMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return doubleWrapperMethod(gs.getter, gs.setter);
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl doubleWrapperField(Field field) {
      if (field.getType()!=Double.class) {
         throw ErrorMessages.fieldError(field, "Double field expected");
      }
      return doubleWrapper(AccessorsImpl.objectField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl doubleWrapperField(String field) {
      return doubleWrapperField(resolve(field));
   }

   /**
    * Requires exactly String. A getter declared as CharSequence or Object is rejected even if it
    * returns strings at run time.
    */
   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl stringMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type!=String.class) {
         throw ErrorMessages.methodError(getter, "String return type expected");
      }
      return primitive(AccessorsImpl.stringMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl stringMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return stringMethod(gs.getter, gs.setter);
   }

   /**
    * The field must be declared as String; the accessor comes from the string-specific
    * stringField.
    */
   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl stringField(Field field) {
      if (field.getType()!=String.class) {
         throw ErrorMessages.fieldError(field, "String field expected");
      }
      return primitive(AccessorsImpl.stringField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl stringField(String field) {
      return stringField(resolve(field));
   }

   /**
    * Unlike the other scalar kinds, this test uses isAssignableFrom, so any enum type passes, as
    * does a member declared as Enum itself. The cast gives the accessor the static type
    * EnumAccessor, and that static type decides which primitive overload the call binds to.
    */
   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl enumMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (!Enum.class.isAssignableFrom(type)) {
         throw ErrorMessages.methodError(getter, "Enum return type expected");
      }
      return primitive((Accessors.EnumAccessor<?>) AccessorsImpl.enumMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl enumMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return enumMethod(gs.getter, gs.setter);
   }

   /**
    * Same assignability test on the field's declared type, so any enum-typed field is accepted.
    */
   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl enumField(Field field) {
      if (!Enum.class.isAssignableFrom(field.getType())) {
         throw ErrorMessages.fieldError(field, "Enum field expected");
      }
      return primitive((Accessors.EnumAccessor<?>) AccessorsImpl.enumField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveNullableMemberImpl enumField(String field) {
      return enumField(resolve(field));
   }

   /**
    * List kinds only check that the member type implements Iterable, so a List, a Set or any
    * custom Iterable passes. The element type cannot be checked, because generic arguments are not
    * part of the Class that getterSetterChecks returns. The Boolean presenter and parser are
    * handed to the inherited primitive factory together with the accessor.
    */
   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Boolean> booleanListMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (!Iterable.class.isAssignableFrom(type)) {
         throw ErrorMessages.methodError(getter, "Iterable return type expected");
      }
      return primitive(AccessorsImpl.listMethod(getter, setter), 
                       AnnotationSerializationUtil.BOOLEAN_PRESENTER, 
                       AnnotationSerializationUtil.BOOLEAN_PARSER);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Boolean> booleanListMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return booleanListMethod(gs.getter, gs.setter);
   }

   /**
    * Because of erasure, a field declared as List<String> passes this test just as a List<Boolean>
    * field does.
    */
   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Boolean> booleanListField(Field field) {
      if (!Iterable.class.isAssignableFrom(field.getType())) {
         throw ErrorMessages.fieldError(field, "Iterable field expected");
      }
      return primitive(AccessorsImpl.listField(field), 
                       AnnotationSerializationUtil.BOOLEAN_PRESENTER, 
                       AnnotationSerializationUtil.BOOLEAN_PARSER);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Boolean> booleanListField(String field) {
      return booleanListField(resolve(field));
   }

   /**
    * Same as booleanListMethod; only the Integer presenter and parser constants set the numeric
    * list kinds apart.
    */
   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Integer> intListMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (!Iterable.class.isAssignableFrom(type)) {
         throw ErrorMessages.methodError(getter, "Iterable return type expected");
      }
      return primitive(AccessorsImpl.listMethod(getter, setter), 
                       AnnotationSerializationUtil.INTEGER_PRESENTER, 
                       AnnotationSerializationUtil.INTEGER_PARSER);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Integer> intListMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return intListMethod(gs.getter, gs.setter);
   }

   /**
    * Field form of the int list; the element conversion comes entirely from the INTEGER constants
    * passed below.
    */
   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Integer> intListField(Field field) {
      if (!Iterable.class.isAssignableFrom(field.getType())) {
         throw ErrorMessages.fieldError(field, "Iterable field expected");
      }
      return primitive(AccessorsImpl.listField(field), 
                       AnnotationSerializationUtil.INTEGER_PRESENTER, 
                       AnnotationSerializationUtil.INTEGER_PARSER);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Integer> intListField(String field) {
      return intListField(resolve(field));
   }

   /**
    * Long list form, using the LONG presenter and parser.
    */
   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Long> longListMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (!Iterable.class.isAssignableFrom(type)) {
         throw ErrorMessages.methodError(getter, "Iterable return type expected");
      }
      return primitive(AccessorsImpl.listMethod(getter, setter), 
                       AnnotationSerializationUtil.LONG_PRESENTER, 
                       AnnotationSerializationUtil.LONG_PARSER);
      
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Long> longListMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return longListMethod(gs.getter, gs.setter);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Long> longListField(Field field) {
      if (!Iterable.class.isAssignableFrom(field.getType())) {
         throw ErrorMessages.fieldError(field, "Iterable field expected");
      }
      return primitive(AccessorsImpl.listField(field), 
                       AnnotationSerializationUtil.LONG_PRESENTER, 
                       AnnotationSerializationUtil.LONG_PARSER);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Long> longListField(String field) {
      return longListField(resolve(field));
   }

   /**
    * Float list form, using the FLOAT presenter and parser.
    */
   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Float> floatListMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (!Iterable.class.isAssignableFrom(type)) {
         throw ErrorMessages.methodError(getter, "Iterable return type expected");
      }
      return primitive(AccessorsImpl.listMethod(getter, setter), 
                       AnnotationSerializationUtil.FLOAT_PRESENTER, 
                       AnnotationSerializationUtil.FLOAT_PARSER);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Float> floatListMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return floatListMethod(gs.getter, gs.setter);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Float> floatListField(Field field) {
      if (!Iterable.class.isAssignableFrom(field.getType())) {
         throw ErrorMessages.fieldError(field, "Iterable field expected");
      }
      return primitive(AccessorsImpl.listField(field), 
                       AnnotationSerializationUtil.FLOAT_PRESENTER, 
                       AnnotationSerializationUtil.FLOAT_PARSER);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Float> floatListField(String field) {
      return floatListField(resolve(field));
   }

   /**
    * Double list form, using the DOUBLE presenter and parser.
    */
   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Double> doubleListMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (!Iterable.class.isAssignableFrom(type)) {
         throw ErrorMessages.methodError(getter, "Iterable return type expected");
      }
      return primitive(AccessorsImpl.listMethod(getter, setter), 
                       AnnotationSerializationUtil.DOUBLE_PRESENTER, 
                       AnnotationSerializationUtil.DOUBLE_PARSER);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Double> doubleListMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return doubleListMethod(gs.getter, gs.setter);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Double> doubleListField(Field field) {
      if (!Iterable.class.isAssignableFrom(field.getType())) {
         throw ErrorMessages.fieldError(field, "Iterable field expected");
      }
      return primitive(AccessorsImpl.listField(field), 
                       AnnotationSerializationUtil.DOUBLE_PRESENTER, 
                       AnnotationSerializationUtil.DOUBLE_PARSER);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<Double> doubleListField(String field) {
      return doubleListField(resolve(field));
   }

   /**
    * String lists pass no presenter or parser: primitive is called with the accessor alone, and
    * the result is a StringListMemberImpl.
    */
   @Override
   public ContentSpecBuilders.StringListMemberImpl stringListMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (!Iterable.class.isAssignableFrom(type)) {
         throw ErrorMessages.methodError(getter, "Iterable return type expected");
      }
      return primitive(AccessorsImpl.listMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.StringListMemberImpl stringListMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return stringListMethod(gs.getter, gs.setter);
   }

   /**
    * The same Iterable-only check as the other list fields, with the accessor alone passed to
    * primitive.
    */
   @Override
   public ContentSpecBuilders.StringListMemberImpl stringListField(Field field) {
      if (!Iterable.class.isAssignableFrom(field.getType())) {
         throw ErrorMessages.fieldError(field, "Iterable field expected");
      }
      return primitive(AccessorsImpl.listField(field));
   }

   @Override
   public ContentSpecBuilders.StringListMemberImpl stringListField(String field) {
      return stringListField(resolve(field));
   }

   /**
    * The enum element type has no name at this point, so the work goes to _enumListMethod, which
    * introduces a type variable for it.
    */
   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<?> enumListMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (!Iterable.class.isAssignableFrom(type)) {
         throw ErrorMessages.methodError(getter, "Iterable return type expected");
      }
      return _enumListMethod(getter, setter);
   }
   
   /**
    * E exists only at compile time so that the accessor and enumList share one enum type
    * parameter. It is not checked against the member's real element type, and the caller's
    * wildcard hides it.
    */
   private <E extends Enum<E>> ContentSpecBuilders.PrimitiveListMemberImpl<E> _enumListMethod(Method getter, Method setter) {
      return enumList(AccessorsImpl.<E>listMethod(getter, setter));
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<?> enumListMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return enumListMethod(gs.getter, gs.setter);
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<?> enumListField(Field field) {
      if (!Iterable.class.isAssignableFrom(field.getType())) {
         throw ErrorMessages.fieldError(field, "Iterable field expected");
      }
      return _enumListField(field);
   }

   /**
    * Field counterpart of _enumListMethod, with the same compile-time-only E.
    */
   private <E extends Enum<E>> ContentSpecBuilders.PrimitiveListMemberImpl<E> _enumListField(Field field) {
      return enumList(AccessorsImpl.<E>listField(field));
   }

   @Override
   public ContentSpecBuilders.PrimitiveListMemberImpl<?> enumListField(String field) {
      return enumListField(resolve(field));
   }

   /**
    * General list form whose element type S is chosen by the caller. S is not checked against the
    * member; it only types the returned ListMemberImpl.
    */
   @Override
   public <S> ContentSpecBuilders.ListMemberImpl<S> listMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (!Iterable.class.isAssignableFrom(type)) {
         throw ErrorMessages.methodError(getter, "Iterable return type expected");
      }
      return wrap(AccessorsImpl.<S>listMethod(getter, setter));
   }

   @Override
   public <S> ContentSpecBuilders.ListMemberImpl<S> listMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return listMethod(gs.getter, gs.setter);
   }

   /**
    * Same Iterable test on the field's declared type; S stays unchecked, as in listMethod.
    */
   @Override
   public <S> ContentSpecBuilders.ListMemberImpl<S> listField(Field field) {
      if (!Iterable.class.isAssignableFrom(field.getType())) {
         throw ErrorMessages.fieldError(field, "Iterable field expected");
      }
      return wrap(AccessorsImpl.<S>listField(field));
   }

   @Override
   public <S> ContentSpecBuilders.ListMemberImpl<S> listField(String field) {
      return listField(resolve(field));
   }

   /**
    * Accepts any type implementing java.util.Map, sorted and custom maps included. K and V are
    * chosen by the caller and not checked, like S in listMethod.
    */
   @Override
   public <K, V> IClassNode.IAttributeSpecBuilder.MapMember<K, V> mapMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (!Map.class.isAssignableFrom(type)) {
         throw ErrorMessages.methodError(getter, "Map return type expected");
      }
      return wrap(AccessorsImpl.<K, V>mapMethod(getter, setter));
   }

   @Override
   public <K, V> IClassNode.IAttributeSpecBuilder.MapMember<K, V> mapMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return mapMethod(gs.getter, gs.setter);
   }

   /**
    * The field's declared type must implement Map; its key and value types are not inspected.
    */
   @Override
   public <K, V> IClassNode.IAttributeSpecBuilder.MapMember<K, V> mapField(Field field) {
      if (!Map.class.isAssignableFrom(field.getType())) {
         throw ErrorMessages.fieldError(field, "Map field expected");
      }
      return wrap(AccessorsImpl.<K, V>mapField(field));
   }

   @Override
   public <K, V> IClassNode.IAttributeSpecBuilder.MapMember<K, V> mapField(String field) {
      return mapField(resolve(field));
   }

   /**
    * Rejects primitives and String, which have their own kinds. Wrapper types such as Integer, and
    * list or map types, still pass this test.
    */
   @Override
   public <T> ContentSpecBuilders.ObjectMemberImpl<T> objectMethod(Method getter, Method setter) {
      Class<?> type = getterSetterChecks(getter, setter);
      if (type.isPrimitive() || type.equals(String.class)) {
         throw ErrorMessages.methodError(getter, "non-primitive return type expected");
      }
      return wrap(AccessorsImpl.<T>objectMethod(getter, setter));
   }

   @Override
   public <T> ContentSpecBuilders.ObjectMemberImpl<T> objectMethod(String getter, String setter) {
      GetterSetter gs = resolve(getter, setter);
      return objectMethod(gs.getter, gs.setter);
   }

   /**
    * The field form tests only isPrimitive, so a String field is accepted here while objectMethod
    * rejects a String getter.
    */
   @Override
   public <T> ContentSpecBuilders.ObjectMemberImpl<T> objectField(Field field) {
      if (field.getType().isPrimitive()) {
         throw ErrorMessages.fieldError(field, "non-primitive type field expected");
      }
      return wrap(AccessorsImpl.<T>objectField(field));
   }

   /**
    * resolve throws for a missing or non-public field before any type test runs.
    */
   @Override
   public <T> ContentSpecBuilders.ObjectMemberImpl<T> objectField(String field) {
      return objectField(resolve(field));
   }

}
