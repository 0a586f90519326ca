package com.hcl.test.serialization.spec;

import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.IStringProvider;
import com.hcl.test.serialization.presentation.IValueProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Describes a class serialized as a node. A static method annotated with
 * {@link com.hcl.test.serialization.spec.annotation.SerializableType} (with a target) that takes
 * an IClassNode declares, in order, the attributes and the includes of the node.
 * <p>
 * Members are selected by a {@link Field}, by a getter and a setter {@link Method} (either may be
 * null, not both), or by the name of a public field or method of the target class. Each selection
 * returns an object used to configure the detail of the serialization.
 */
public interface IClassNode {

   /**
    * Declares an attribute (or a child, for members serialized as nodes) with the given name.
    * 
    * @param name
    * @return the builder selecting the member that holds the attribute
    */
   IAttributeSpecBuilder as(String name);

   /**
    * Declares an included object: the members of the selected object are serialized within this
    * node.
    * 
    * @return the builder selecting the member that holds the included object
    */
   IIncludeSpecBuilder include();

   /**
    * Selects the member that holds an attribute.
    */
   interface IAttributeSpecBuilder {

      /**
       * A member of a Java primitive type, which is never null.
       */
      interface PrimitiveMember {
      }

      /**
       * A member of a simple type that may be null.
       */
      interface PrimitiveNullableMember {

         /**
          * Whether a null value is still written. By default it is not.
          * 
          * @param ifNull
          * @return this
          */
         PrimitiveNullableMember ifNull(boolean ifNull);
      }

      /**
       * A list of simple values.
       */
      interface PrimitiveListMember {

         /**
          * Whether a null list is still written. By default it is not.
          * 
          * @param ifNull
          * @return this
          */
         PrimitiveListMember ifNull(boolean ifNull);
      }

      /**
       * A list of objects.
       */
      interface ListMember<T> {

         /**
          * Whether a null list is still written. By default it is not.
          * 
          * @param ifNull
          * @return this
          */
         ListMember<T> ifNull(boolean ifNull);

         /**
          * Writes the items as simple values, presented by valueProvider and parsed by
          * valueParser.
          * 
          * @param valueProvider
          * @param valueParser
          * @return the builder of the list of simple values
          */
         PrimitiveListMember primitive(IValueProvider<T> valueProvider, IValueParser<T> valueParser);

         /**
          * The type of the items when the serialized content does not name it.
          * 
          * @param implicitType
          * @return this
          */
         ListMember<T> implicitType(String implicitType);

         /**
          * Presents and builds the items with the given presenter and builder rather than those
          * of the specification.
          * 
          * @param presenter
          * @param builder
          * @return this
          */
         ListMember<T> use(IPresenter presenter, IBuilder builder);

         /**
          * Writes the list as a map whose keys are given by keyProvider; entryParser makes an item
          * from a key and its content.
          * 
          * @param keyProvider
          * @param entryParser
          * @return this
          */
         ListMember<T> asMap(IStringProvider<T> keyProvider, IMapEntryParser<T> entryParser);
      }

      /**
       * A map whose values are objects.
       */
      interface MapMember<K, V> {

         /**
          * Writes the values as simple values, presented by valueProvider and parsed by
          * valueParser.
          * 
          * @param valueProvider
          * @param valueParser
          * @return the builder of the map of simple values
          */
         PrimitiveMapMember<K, V> primitive(IValueProvider<V> valueProvider, IValueParser<V> valueParser);

         /**
          * The type of the values when the serialized content does not name it.
          * 
          * @param implicitType
          * @return this
          */
         MapMember<K, V> implicitType(String implicitType);

         /**
          * Whether a null map is still written. By default it is not.
          * 
          * @param ifNull
          * @return this
          */
         MapMember<K, V> ifNull(boolean ifNull);

         /**
          * How keys are written and read back.
          * 
          * @param keyProvider
          * @param keyParser
          * @return this
          */
         MapMember<K, V> keys(IStringProvider<K> keyProvider, IValueParser<K> keyParser);

         /**
          * Presents and builds the values with the given presenter and builder rather than those
          * of the specification.
          * 
          * @param presenter
          * @param builder
          * @return this
          */
         MapMember<K, V> use(IPresenter presenter, IBuilder builder);

         /**
          * Writes the map as a list whose items carry their key in the named attribute.
          * 
          * @param keyAttributeName
          * @return this
          */
         MapMember<K, V> asList(String keyAttributeName);
      }

      /**
       * A map of simple values.
       */
      interface PrimitiveMapMember<K, V> {

         /**
          * How keys are written and read back.
          * 
          * @param keyProvider
          * @param keyParser
          * @return this
          */
         PrimitiveMapMember<K, V> keys(IStringProvider<K> keyProvider, IValueParser<K> keyParser);

         /**
          * Whether a null map is still written. By default it is not.
          * 
          * @param ifNull
          * @return this
          */
         PrimitiveMapMember<K, V> ifNull(boolean ifNull);
      }

      /**
       * A member whose value is an object.
       */
      interface ObjectMember<T> {

         /**
          * Writes the object as a simple value, presented by valueProvider and parsed by
          * valueParser.
          * 
          * @param valueProvider
          * @param valueParser
          * @return the builder of the simple value
          */
         PrimitiveNullableMember primitive(IValueProvider<T> valueProvider, IValueParser<T> valueParser);

         /**
          * The type of the object when the serialized content does not name it.
          * 
          * @param implicitType
          * @return this
          */
         ObjectMember<T> implicitType(String implicitType);

         /**
          * Whether a null object is still written. By default it is not.
          * 
          * @param ifNull
          * @return this
          */
         ObjectMember<T> ifNull(boolean ifNull);

         /**
          * Presents and builds the object with the given presenter and builder rather than those
          * of the specification.
          * 
          * @param presenter
          * @param builder
          * @return this
          */
         ObjectMember<T> use(IPresenter presenter, IBuilder builder);
      }

      /**
       * Selects a member of a Java primitive type (the type must match exactly).
       */
      PrimitiveMember booleanMethod(Method getter, Method setter);
      PrimitiveMember booleanMethod(String getter, String setter);
      PrimitiveMember booleanField(Field field);
      PrimitiveMember booleanField(String field);
      PrimitiveMember intMethod(Method getter, Method setter);
      PrimitiveMember intMethod(String getter, String setter);
      PrimitiveMember intField(Field field);
      PrimitiveMember intField(String field);
      PrimitiveMember longMethod(Method getter, Method setter);
      PrimitiveMember longMethod(String getter, String setter);
      PrimitiveMember longField(Field field);
      PrimitiveMember longField(String field);
      PrimitiveMember floatMethod(Method getter, Method setter);
      PrimitiveMember floatMethod(String getter, String setter);
      PrimitiveMember floatField(Field field);
      PrimitiveMember floatField(String field);
      PrimitiveMember doubleMethod(Method getter, Method setter);
      PrimitiveMember doubleMethod(String getter, String setter);
      PrimitiveMember doubleField(Field field);
      PrimitiveMember doubleField(String field);

      /**
       * Selects a member of a wrapper type, a String or an enum: these may be null.
       */
      PrimitiveNullableMember booleanWrapperMethod(Method getter, Method setter);
      PrimitiveNullableMember booleanWrapperMethod(String getter, String setter);
      PrimitiveNullableMember booleanWrapperField(Field field);
      PrimitiveNullableMember booleanWrapperField(String field);
      PrimitiveNullableMember intWrapperMethod(Method getter, Method setter);
      PrimitiveNullableMember intWrapperMethod(String getter, String setter);
      PrimitiveNullableMember intWrapperField(Field field);
      PrimitiveNullableMember intWrapperField(String field);
      PrimitiveNullableMember longWrapperMethod(Method getter, Method setter);
      PrimitiveNullableMember longWrapperMethod(String getter, String setter);
      PrimitiveNullableMember longWrapperField(Field field);
      PrimitiveNullableMember longWrapperField(String field);
      PrimitiveNullableMember floatWrapperMethod(Method getter, Method setter);
      PrimitiveNullableMember floatWrapperMethod(String getter, String setter);
      PrimitiveNullableMember floatWrapperField(Field field);
      PrimitiveNullableMember floatWrapperField(String field);
      PrimitiveNullableMember doubleWrapperMethod(Method getter, Method setter);
      PrimitiveNullableMember doubleWrapperMethod(String getter, String setter);
      PrimitiveNullableMember doubleWrapperField(Field field);
      PrimitiveNullableMember doubleWrapperField(String field);
      PrimitiveNullableMember stringMethod(Method getter, Method setter);
      PrimitiveNullableMember stringMethod(String getter, String setter);
      PrimitiveNullableMember stringField(Field field);
      PrimitiveNullableMember stringField(String field);
      PrimitiveNullableMember enumMethod(Method getter, Method setter);
      PrimitiveNullableMember enumMethod(String getter, String setter);
      PrimitiveNullableMember enumField(Field field);
      PrimitiveNullableMember enumField(String field);

      /**
       * Selects an Iterable member whose items are of the named simple type, written as values.
       */
      PrimitiveListMember booleanListMethod(Method getter, Method setter);
      PrimitiveListMember booleanListMethod(String getter, String setter);
      PrimitiveListMember booleanListField(Field field);
      PrimitiveListMember booleanListField(String field);
      PrimitiveListMember intListMethod(Method getter, Method setter);
      PrimitiveListMember intListMethod(String getter, String setter);
      PrimitiveListMember intListField(Field field);
      PrimitiveListMember intListField(String field);
      PrimitiveListMember longListMethod(Method getter, Method setter);
      PrimitiveListMember longListMethod(String getter, String setter);
      PrimitiveListMember longListField(Field field);
      PrimitiveListMember longListField(String field);
      PrimitiveListMember floatListMethod(Method getter, Method setter);
      PrimitiveListMember floatListMethod(String getter, String setter);
      PrimitiveListMember floatListField(Field field);
      PrimitiveListMember floatListField(String field);
      PrimitiveListMember doubleListMethod(Method getter, Method setter);
      PrimitiveListMember doubleListMethod(String getter, String setter);
      PrimitiveListMember doubleListField(Field field);
      PrimitiveListMember doubleListField(String field);
      PrimitiveListMember stringListMethod(Method getter, Method setter);
      PrimitiveListMember stringListMethod(String getter, String setter);
      PrimitiveListMember stringListField(Field field);
      PrimitiveListMember stringListField(String field);
      PrimitiveListMember enumListMethod(Method getter, Method setter);
      PrimitiveListMember enumListMethod(String getter, String setter);
      PrimitiveListMember enumListField(Field field);
      PrimitiveListMember enumListField(String field);

      /**
       * Selects an Iterable member whose items are objects.
       */
      <S> ListMember<S> listMethod(Method getter, Method setter);
      <S> ListMember<S> listMethod(String getter, String setter);
      <S> ListMember<S> listField(Field field);
      <S> ListMember<S> listField(String field);

      /**
       * Selects a Map member whose values are objects.
       */
      <K, V> MapMember<K, V> mapMethod(Method getter, Method setter);
      <K, V> MapMember<K, V> mapMethod(String getter, String setter);
      <K, V> MapMember<K, V> mapField(Field field);
      <K, V> MapMember<K, V> mapField(String field);

      /**
       * Selects a member whose value is an object.
       */
      <T> ObjectMember<T> objectMethod(Method getter, Method setter);
      <T> ObjectMember<T> objectMethod(String getter, String setter);
      <T> ObjectMember<T> objectField(Field field);
      <T> ObjectMember<T> objectField(String field);
   }

   /**
    * Selects the member that holds an included object.
    */
   interface IIncludeSpecBuilder {

      /**
       * An included object.
       */
      interface ObjectInclude<T> {

         /**
          * The type of the object when the serialized content does not name it.
          * 
          * @param implicitType
          * @return this
          */
         ObjectInclude<T> implicitType(String implicitType);

         /**
          * Presents and builds the object with the given presenter and builder rather than those
          * of the specification.
          * 
          * @param presenter
          * @param builder
          * @return this
          */
         ObjectInclude<T> use(IPresenter presenter, IBuilder builder);
      }

      <T> ObjectInclude<T> objectMethod(Method getter, Method setter);
      <T> ObjectInclude<T> objectMethod(String getter, String setter);
      <T> ObjectInclude<T> objectField(Field field);
      <T> ObjectInclude<T> objectField(String field);
   }
}
