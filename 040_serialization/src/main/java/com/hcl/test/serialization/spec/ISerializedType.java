package com.hcl.test.serialization.spec;

/**
 * A type registered in a specification.
 */
public interface ISerializedType {

   /**
    * Returns the representation type name of this type, or null for a type that is only reachable
    * by class.
    */
   String type();

}
