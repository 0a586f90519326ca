package com.hcl.test.serialization.spec;

import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.IStringProvider;
import com.hcl.test.serialization.presentation.IValueProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Describes a class serialized as a value. A static method annotated with
 * {@link com.hcl.test.serialization.spec.annotation.SerializableType} (with a target) that takes
 * an IClassValue selects the one member whose content is the value of the type.
 * <p>
 * Members are selected as with {@link IClassNode.IAttributeSpecBuilder}; the last selection wins.
 */
public interface IClassValue {

   /**
    * A value of a simple type.
    */
   interface PrimitiveValue {
   }

   /**
    * A list of simple values.
    */
   interface PrimitiveListValue {
   }

   /**
    * A list of objects.
    */
   interface ListValue<T> {

      /**
       * Writes the items as simple values, presented by valueProvider and parsed by valueParser.
       * 
       * @param valueProvider
       * @param valueParser
       * @return the builder of the list of simple values
       */
   PrimitiveListValue primitive(IValueProvider<T> valueProvider, IValueParser<T> valueParser);

      /**
       * The type of the items when the serialized content does not name it.
       * 
       * @param implicitType
       * @return this
       */
      ListValue<T> implicitType(String implicitType);

      /**
       * Presents and builds the items with the given presenter and builder rather than those of
       * the specification.
       * 
       * @param presenter
       * @param builder
       * @return this
       */
      ListValue<T> use(IPresenter presenter, IBuilder builder);

      /**
       * Writes the list as a map whose keys are given by keyProvider; entryParser makes an item
       * from a key and its content.
       * 
       * @param keyProvider
       * @param entryParser
       * @return this
       */
      ListValue<T> asMap(IStringProvider<T> keyProvider, IMapEntryParser<T> entryParser);
   }

   /**
    * A value that is an object.
    */
   interface ObjectValue<T> {

      /**
       * Writes the object as a simple value, presented by valueProvider and parsed by
       * valueParser.
       * 
       * @param valueProvider
       * @param valueParser
       * @return the builder of the simple value
       */
   PrimitiveValue primitive(IValueProvider<T> valueProvider, IValueParser<T> valueParser);

      /**
       * The type of the object when the serialized content does not name it.
       * 
       * @param implicitType
       * @return this
       */
      ObjectValue<T> implicitType(String implicitType);

      /**
       * Presents and builds the object with the given presenter and builder rather than those of
       * the specification.
       * 
       * @param presenter
       * @param builder
       * @return this
       */
      ObjectValue<T> use(IPresenter presenter, IBuilder builder);
   }

   /**
    * Selects a member of a Java primitive type (the type must match exactly).
    */
   PrimitiveValue booleanMethod(Method getter, Method setter);
   PrimitiveValue booleanMethod(String getter, String setter);
   PrimitiveValue booleanField(Field field);
   PrimitiveValue booleanField(String field);
   PrimitiveValue intMethod(Method getter, Method setter);
   PrimitiveValue intMethod(String getter, String setter);
   PrimitiveValue intField(Field field);
   PrimitiveValue intField(String field);
   PrimitiveValue longMethod(Method getter, Method setter);
   PrimitiveValue longMethod(String getter, String setter);
   PrimitiveValue longField(Field field);
   PrimitiveValue longField(String field);
   PrimitiveValue floatMethod(Method getter, Method setter);
   PrimitiveValue floatMethod(String getter, String setter);
   PrimitiveValue floatField(Field field);
   PrimitiveValue floatField(String field);
   PrimitiveValue doubleMethod(Method getter, Method setter);
   PrimitiveValue doubleMethod(String getter, String setter);
   PrimitiveValue doubleField(Field field);
   PrimitiveValue doubleField(String field);

   /**
    * Selects a member of a wrapper type, a String or an enum: these may be null.
    */
   PrimitiveValue booleanWrapperMethod(Method getter, Method setter);
   PrimitiveValue booleanWrapperMethod(String getter, String setter);
   PrimitiveValue booleanWrapperField(Field field);
   PrimitiveValue booleanWrapperField(String field);
   PrimitiveValue intWrapperMethod(Method getter, Method setter);
   PrimitiveValue intWrapperMethod(String getter, String setter);
   PrimitiveValue intWrapperField(Field field);
   PrimitiveValue intWrapperField(String field);
   PrimitiveValue longWrapperMethod(Method getter, Method setter);
   PrimitiveValue longWrapperMethod(String getter, String setter);
   PrimitiveValue longWrapperField(Field field);
   PrimitiveValue longWrapperField(String field);
   PrimitiveValue floatWrapperMethod(Method getter, Method setter);
   PrimitiveValue floatWrapperMethod(String getter, String setter);
   PrimitiveValue floatWrapperField(Field field);
   PrimitiveValue floatWrapperField(String field);
   PrimitiveValue doubleWrapperMethod(Method getter, Method setter);
   PrimitiveValue doubleWrapperMethod(String getter, String setter);
   PrimitiveValue doubleWrapperField(Field field);
   PrimitiveValue doubleWrapperField(String field);
   PrimitiveValue stringMethod(Method getter, Method setter);
   PrimitiveValue stringMethod(String getter, String setter);
   PrimitiveValue stringField(Field field);
   PrimitiveValue stringField(String field);
   PrimitiveValue enumMethod(Method getter, Method setter);
   PrimitiveValue enumMethod(String getter, String setter);
   PrimitiveValue enumField(Field field);
   PrimitiveValue enumField(String field);

   /**
    * Selects an Iterable member whose items are of the named simple type, written as values.
    */
   PrimitiveListValue booleanListMethod(Method getter, Method setter);
   PrimitiveListValue booleanListMethod(String getter, String setter);
   PrimitiveListValue booleanListField(Field field);
   PrimitiveListValue booleanListField(String field);
   PrimitiveListValue intListMethod(Method getter, Method setter);
   PrimitiveListValue intListMethod(String getter, String setter);
   PrimitiveListValue intListField(Field field);
   PrimitiveListValue intListField(String field);
   PrimitiveListValue longListMethod(Method getter, Method setter);
   PrimitiveListValue longListMethod(String getter, String setter);
   PrimitiveListValue longListField(Field field);
   PrimitiveListValue longListField(String field);
   PrimitiveListValue floatListMethod(Method getter, Method setter);
   PrimitiveListValue floatListMethod(String getter, String setter);
   PrimitiveListValue floatListField(Field field);
   PrimitiveListValue floatListField(String field);
   PrimitiveListValue doubleListMethod(Method getter, Method setter);
   PrimitiveListValue doubleListMethod(String getter, String setter);
   PrimitiveListValue doubleListField(Field field);
   PrimitiveListValue doubleListField(String field);
   PrimitiveListValue stringListMethod(Method getter, Method setter);
   PrimitiveListValue stringListMethod(String getter, String setter);
   PrimitiveListValue stringListField(Field field);
   PrimitiveListValue stringListField(String field);
   PrimitiveListValue enumListMethod(Method getter, Method setter);
   PrimitiveListValue enumListMethod(String getter, String setter);
   PrimitiveListValue enumListField(Field field);
   PrimitiveListValue enumListField(String field);

   /**
    * Selects an Iterable member whose items are objects.
    */
   <S> ListValue<S> listMethod(Method getter, Method setter);
   <S> ListValue<S> listMethod(String getter, String setter);
   <S> ListValue<S> listField(Field field);
   <S> ListValue<S> listField(String field);

   /**
    * Selects a member whose value is an object.
    */
   <T> ObjectValue<T> objectMethod(Method getter, Method setter);
   <T> ObjectValue<T> objectMethod(String getter, String setter);
   <T> ObjectValue<T> objectField(Field field);
   <T> ObjectValue<T> objectField(String field);
}
