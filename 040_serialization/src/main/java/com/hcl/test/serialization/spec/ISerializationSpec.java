package com.hcl.test.serialization.spec;

import com.hcl.test.serialization.internal.spec.ISerializedTypeSpec;

import java.util.List;

/**
 * A type with query functions associated to the serialization side of the serialization framework.
 * 
 */
public interface ISerializationSpec {

   /**
    * Returns the serialization spec for the given class.
    * 
    * @param type
    * @return
    */
   ISerializedTypeSpec getTypeSpec(Class<?> type);

   /**
    * Returns the representation type name used for serializing members of the given instance.
    * 
    * @param instanceType
    * @return
    */
   String getType(Class<?> instanceType);

   /**
    * Returns the spec of the given class (if registered) along with those specs of any subclass registered to implement it.
    * 
    * @param instanceType
    * @return
    */
   List<ISerializedTypeSpec> getInstanceTypeSpecs(Class<?> instanceType);

}
