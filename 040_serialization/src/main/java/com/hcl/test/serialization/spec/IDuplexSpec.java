package com.hcl.test.serialization.spec;

import java.util.List;

/**
 * A duplex spec, supporting both serialization and deserialization.
 * 
 */
public interface IDuplexSpec {

   /**
    * Returns the types registered for the given class or for any of its subclasses, those
    * registered for exactly one class first.
    * 
    * @param _class
    * @return
    */
   List<ISerializedType> getInstanceTypes(Class<?> _class);

   /**
    * Returns the name of the field that carries an object's type.
    * 
    * @return
    */
   String getTypeField();

}
