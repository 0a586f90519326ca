package com.hcl.test.serialization.spec;

import com.hcl.test.serialization.internal.spec.IDeserializedTypeSpec;

/**
 * A type with a query function for the descriptor of deserialized types.
 * 
 */
public interface IDeserializationSpec {

   /**
    * Returns the spec for the type identified by this name.
    * 
    * @param type
    * @return
    */
   IDeserializedTypeSpec getTypeSpec(String type);

}
