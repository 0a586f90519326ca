package com.hcl.test.serialization.spec;

import com.hcl.test.serialization.internal.spec.IDuplexTypeSpec;

/**
 * A duplex spec, supporting both serialization and deserialization.
 * 
 */
public interface IDuplexSpec extends ISerializationSpec, IDeserializationSpec {

   /**
    * Narrows the by-name lookup only; the Class overload stays unchanged.
    */
   @Override
   IDuplexTypeSpec getTypeSpec(String type);

}
