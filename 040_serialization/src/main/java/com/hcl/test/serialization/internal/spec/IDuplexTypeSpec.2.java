package com.hcl.test.serialization.internal.spec;

/**
 * Describes the serialization and deserialization processes associated with a type.
 */
public interface IDuplexTypeSpec extends ISerializedTypeSpec, IDeserializedTypeSpec {
}
