package com.hcl.test.serialization.spec;

import com.hcl.test.serialization.presentation.IDeserializerHelper;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.IStringProvider;
import com.hcl.test.serialization.presentation.IValueProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Allows registration of a class for serialization. Methods return an object used to configure the detail of the serialization.
 * All member configuration calls take either a {@link Field} with no getter and no setter or a Method , (or the method name , if resolvable on the class ) as the getter.
 * 
 */
public interface ISerializableClass {

   /**
    * Represents a primitive member (i.e. one that is represented as an attribute).
    */
   interface PrimitiveMember {

      /**
       * Finalizes the serialization of this as an attribute with the given name. The value of the attribute will be the String value presented from the putter used to declare this member.
       * 
       * @param attributeName
       */
      void attribute(String attributeName);

   }

   /**
    * Represents a list of primitive members (i.e. a list which is represented within a single element.)
    * 
    */
   interface PrimitiveListMember {

      /**
       * List elements are represented by a sequence of elements each of which will create a representation instance of this type containing a single String (the value of which is taken from the putter used to declare this member).
       * 
       * @param elementType
       */
      void strings(String elementType);

      /**
       * Returns a builder allowing this list to contain null elements. By default it is assumed the getter will never return a list with a null element.
       * 
       * @return
       */
      PrimitiveListMember nullAccepted();
   }

   /**
    * Represents a map with primitive keys or primitive values.
    * 
    */
   interface PrimitiveMapMember<K, V> {

      /**
       * Map elements are represented by a sequence of elements each of which will create a representation instance of this type containing a single String (the value of which is taken from the putter used to declare this member).
       * 
       * @param entryType
       * @param keyProvider
       * @param keyParser
       */
      void map(String entryType, IStringProvider<K> keyProvider, IValueParser<K> keyParser);

      /**
       * Returns a builder allowing this map to contain null values.By default it is assumed the getter will never return a map with a null value.
       * 
       * @return
       */
      PrimitiveMapMember<K, V> nullAccepted();
   }

   /**
    * Represents an object typed member.
    * 
    */
   interface ObjectMember<T> {
      /**
       * Type of the target object will be implicitly implied. This means that its representations are expected to deserialize to instances of the given type when the representation is not typed.
       * 
       * @param targetType
       * @return
       */
      ObjectMember<T> implicitType(String targetType);

      /**
       * Object is represented by this content replacing the value found in the getter
       */
      PrimitiveMember primitive(IValueProvider<T> valueProvider, IValueParser<T> parser);

      /**
       * Object is represented within a single attribute of its representation, given by the given type name.(the value of which is taken from the putter used to declare this member)
       * 
       * @param attributeName
       *            the name to use for the attribute holding this object as a value
       */
      void object(String attributeName);

      /**
       * Object is represented within a single attribute of its representation, given by the given type name.(the value of which is taken from the putter used to declare this member)
       * 
       * @param attributeName
       *            the name to use for the attribute holding this object's ID.
       * @param idExtractor
       *            a function that extracts the ID as a string
       * @param idParser
       *            A parser to create the ID value from a string.
       */
      void object(String attributeName, IPresenter idExtractor, IDeserializerHelper idParser);

      /**
       * Object is represented within its representation itself, all of its attributes and subelements.
       */
      void include();

      /**
       * Object is represented within its representation itself, all of its attributes and subelements, except for the root element itself (since the root will have at most one attribute, which will be this object's ID). The given function will extract the ID as a string and the given parser will parse and extract that ID's value.
       * 
       * @param idExtractor
       * @param idParser
       */
      void include(IPresenter idExtractor, IDeserializerHelper idParser);

   }

   /**
    * Represents a map typed member.
    * 
    */
   interface MapMember<K, V> {
      /**
       * Type of the elements of this map will be implicitly implied. This means that its representations are expected to deserialize to instances of the given type when the representation is not typed.
       * 
       * @param targetType
       * @return
       */
      MapMember<K, V> implicitType(String targetType);

      /**
       * Values are represented by this content replacing the value found in the getter.
       */
      PrimitiveMapMember<K, V> primitive(IValueProvider<V> valueProvider, IValueParser<V> parser);

      /**
       * The map is represented as a nested map, with keys and values serialized according to the given providers and parsers.
       * 
       * @param name
       * @param keyPresenter
       * @param keyParser
       * @param entryExtractor
       * @param entryParser
       */
      void map(String name, IStringProvider<K> keyPresenter, IValueParser<K> keyParser, IPresenter entryExtractor, IDeserializerHelper entryParser);

      /**
       * Values are represented as elements within a single list element given by the given type, using the supplied key parser to deserialize their keys.
       * 
       * @param name
       * @param keyPresenter
       * @param keyParser
       */
      void map(String name, IStringProvider<K> keyPresenter, IValueParser<K> keyParser);
   }

   /**
    * Represents a list typed object.
    * 
    */
   interface ListMember<S> {

      /**
       * Type of the elements of this list will be implicitly implied. This means that its representations are expected to deserialize to instances of the given type when the representation is not typed.
       * 
       * @param targetType
       * @return
       */
      ListMember<S> implicitType(String targetType);

      /**
       * List is represented by its elements having this content replacing the value found in the getter. Do NOT set list values manually for these types of lists -- only list them such that the list value can be derived from the single attribute on the representation.
       */
      PrimitiveListMember primitive(IValueProvider<S> presenter, IValueParser<S> parser);

      /**
       * Lists are represented by multiple occurrences of objects of the given type, populated according to the given presenter and deserializer.
       * 
       * @param elementType
       * @param elementPresenter
       *            Function to present each element as a string
       * @param elementDeserializer
       *            deserializer for each element.
       */
      void objects(String elementType, IPresenter elementPresenter, IDeserializerHelper elementDeserializer);

      /**
       * Lists are represented as multiple occurrences of objects of the given type.
       * 
       * @param elementType
       */
      void objects(String elementType);

      /**
       * Lists are represented by a single map of the given type.
       * 
       * @param mapType
       * @param keyPresenter
       * @param entryParser
       * @param entryPresenter
       * @param valueDeseriaizer
       */
      void map(String mapType, IStringProvider<S> keyPresenter, IMapEntryParser<S> entryParser, IPresenter entryPresenter, IDeserializerHelper valueDeseriaizer);

      /**
       * 
       * @param type
       * @param keyPresenter
       * @param entryParser
       */
      void map(String type, IStringProvider<S> keyPresenter, IMapEntryParser<S> entryParser);

   }

   /**
    * Returns a builders for object typed members.
    * 
    * @param f
    * @return
    */
   <T> ObjectMember<T> objectField(Field f);

   /**
    * Returns a builders for object typed members.
    * 
    * @param fieldName
    * @return
    */
   <T> ObjectMember<T> objectField(String fieldName);

   /**
    * Returns a builders for object typed members.
    * 
    * @param getter
    * @return
    */
   <T> ObjectMember<T> objectMethod(Method getter, Method setter);

   /**
    * Returns a builders for object typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   <T> ObjectMember<T> objectMethod(String getterName, String setterName);

   /**
    * Returns a builders for Lists typed members.
    * 
    * @param f
    * @return
    */
   <S> ListMember<S> listField(Field f);

   /**
    * Returns a builders for Lists typed members.
    * 
    * @param fieldName
    * @return
    */
   <S> ListMember<S> listField(String fieldName);

   /**
    * Returns a builders for List typed members.
    * 
    * @param getter
    * @return
    */
   <S> ListMember<S> listMethod(Method getter, Method setter);

   /**
    * Returns a builders for List typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   <S> ListMember<S> listMethod(String getterName, String setterName);

   /**
    * Returns a builders for Map typed members.
    * 
    * @param f
    * @return
    */
   <K, V> MapMember<K, V> mapField(Field f);

   /**
    * Returns a builders for Map typed members.
    * 
    * @param fieldName
    * @return
    */
   <K, V> MapMember<K, V> mapField(String fieldName);

   /**
    * Returns a builders for Map typed members.
    * 
    * @param getter
    * @return
    */
   <K, V> MapMember<K, V> mapMethod(Method getter, Method setter);

   /**
    * Returns a builders for Map typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   <K, V> MapMember<K, V> mapMethod(String getterName, String setterName);

   /**
    * Returns a builders for boolean wrapper typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember booleanWrapperField(Field f);

   /**
    * Returns a builders for boolean wrapper typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember booleanWrapperField(String fieldName);

   /**
    * Returns a builders for boolean wrapper typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember booleanWrapperMethod(Method getter, Method setter);

   /**
    * Returns a builders for boolean wrapper typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember booleanWrapperMethod(String getterName, String setterName);

   /**
    * Returns a builders for int wrapper typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember intWrapperField(Field f);

   /**
    * Returns a builders for int wrapper typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember intWrapperField(String fieldName);

   /**
    * Returns a builders for int wrapper typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember intWrapperMethod(Method getter, Method setter);

   /**
    * Returns a builders for int wrapper typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember intWrapperMethod(String getterName, String setterName);

   /**
    * Returns a builders for long wrapper typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember longWrapperField(Field f);

   /**
    * Returns a builders for long wrapper typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember longWrapperField(String fieldName);

   /**
    * Returns a builders for long wrapper typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember longWrapperMethod(Method getter, Method setter);

   /**
    * Returns a builders for long wrapper typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember longWrapperMethod(String getterName, String setterName);

   /**
    * Returns a builders for float wrapper typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember floatWrapperField(Field f);

   /**
    * Returns a builders for float wrapper typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember floatWrapperField(String fieldName);

   /**
    * Returns a builders for float wrapper typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember floatWrapperMethod(Method getter, Method setter);

   /**
    * Returns a builders for float wrapper typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember floatWrapperMethod(String getterName, String setterName);

   /**
    * Returns a builders for double wrapper typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember doubleWrapperField(Field f);

   /**
    * Returns a builders for double wrapper typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember doubleWrapperField(String fieldName);

   /**
    * Returns a builders for double wrapper typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember doubleWrapperMethod(Method getter, Method setter);

   /**
    * Returns a builders for double wrapper typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember doubleWrapperMethod(String getterName, String setterName);

   /**
    * Returns a builders for boolean[] typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveListMember booleanListField(Field f);

   /**
    * Returns a builders for boolean[] typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveListMember booleanListField(String fieldName);

   /**
    * Returns a builders for boolean[] typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveListMember booleanListMethod(Method getter, Method setter);

   /**
    * Returns a builders for boolean[] typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveListMember booleanListMethod(String getterName, String setterName);

   /**
    * Returns a builders for int[] typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveListMember intListField(Field f);

   /**
    * Returns a builders for int[] typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveListMember intListField(String fieldName);

   /**
    * Returns a builders for int[] typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveListMember intListMethod(Method getter, Method setter);

   /**
    * Returns a builders for int[] typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveListMember intListMethod(String getterName, String setterName);

   /**
    * Returns a builders for long[] typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveListMember longListField(Field f);

   /**
    * Returns a builders for long[] typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveListMember longListField(String fieldName);

   /**
    * Returns a builders for long[] typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveListMember longListMethod(Method getter, Method setter);

   /**
    * Returns a builders for long[] typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveListMember longListMethod(String getterName, String setterName);

   /**
    * Returns a builders for float[] typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveListMember floatListField(Field f);

   /**
    * Returns a builders for float[] typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveListMember floatListField(String fieldName);

   /**
    * Returns a builders for float[] typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveListMember floatListMethod(Method getter, Method setter);

   /**
    * Returns a builders for float[] typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveListMember floatListMethod(String getterName, String setterName);

   /**
    * Returns a builders for double[] typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveListMember doubleListField(Field f);

   /**
    * Returns a builders for double[] typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveListMember doubleListField(String fieldName);

   /**
    * Returns a builders for double[] typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveListMember doubleListMethod(Method getter, Method setter);

   /**
    * Returns a builders for double[] typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveListMember doubleListMethod(String getterName, String setterName);

   /**
    * Returns a builders for String[] typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveListMember stringListField(Field f);

   /**
    * Returns a builders for String[] typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveListMember stringListField(String fieldName);

   /**
    * Returns a builders for String[] typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveListMember stringListMethod(Method getter, Method setter);

   /**
    * Returns a builders for String[] typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveListMember stringListMethod(String getterName, String setterName);

   /**
    * Returns a builders for Enum[] typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveListMember enumListField(Field f);

   /**
    * Returns a builders for Enum[] typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveListMember enumListField(String fieldName);

   /**
    * Returns a builders for Enum[] typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveListMember enumListMethod(Method getter, Method setter);

   /**
    * Returns a builders for Enum[] typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveListMember enumListMethod(String getterName, String setterName);

   /**
    * Returns a builders for boolean typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember booleanField(Field f);

   /**
    * Returns a builders for boolean typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember booleanField(String fieldName);

   /**
    * Returns a builders for boolean typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember booleanMethod(Method getter, Method setter);

   /**
    * Returns a builders for boolean typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember booleanMethod(String getterName, String setterName);

   /**
    * Returns a builders for int typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember intField(Field f);

   /**
    * Returns a builders for int typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember intField(String fieldName);

   /**
    * Returns a builders for int typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember intMethod(Method getter, Method setter);

   /**
    * Returns a builders for int typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember intMethod(String getterName, String setterName);

   /**
    * Returns a builders for long typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember longField(Field f);

   /**
    * Returns a builders for long typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember longField(String fieldName);

   /**
    * Returns a builders for long typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember longMethod(Method getter, Method setter);

   /**
    * Returns a builders for long typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember longMethod(String getterName, String setterName);

   /**
    * Returns a builders for float typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember floatField(Field f);

   /**
    * Returns a builders for float typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember floatField(String fieldName);

   /**
    * Returns a builders for float typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember floatMethod(Method getter, Method setter);

   /**
    * Returns a builders for float typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember floatMethod(String getterName, String setterName);

   /**
    * Returns a builders for double typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember doubleField(Field f);

   /**
    * Returns a builders for double typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember doubleField(String fieldName);

   /**
    * Returns a builders for double typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember doubleMethod(Method getter, Method setter);

   /**
    * Returns a builders for double typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember doubleMethod(String getterName, String setterName);

   /**
    * Returns a builders for String-typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember stringField(Field f);

   /**
    * Returns a builders for String-typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember stringField(String fieldName);

   /**
    * Returns a builders for String-typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember stringMethod(Method getter, Method setter);

   /**
    * Returns a builders for String-typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember stringMethod(String getterName, String setterName);

   /**
    * Returns a builders for Enum-typed members.
    * 
    * @param f
    * @return
    */
   PrimitiveMember enumField(Field f);

   /**
    * Returns a builders for Enum-typed members.
    * 
    * @param fieldName
    * @return
    */
   PrimitiveMember enumField(String fieldName);

   /**
    * Returns a builders for Enum-typed members.
    * 
    * @param getter
    * @return
    */
   PrimitiveMember enumMethod(Method getter, Method setter);

   /**
    * Returns a builders for Enum-typed members.
    * 
    * @param getterName
    *           -- must be uniquely resolvable on the class as a method.
    * @return
    */
   PrimitiveMember enumMethod(String getterName, String setterName);

}
