package com.hcl.test.serialization.internal.spec;

/**
 * Type spec that serves both serializing and deserializing the same type.
 */
public interface IDuplexTypeSpec extends ISerializedTypeSpec, IDeserializedTypeSpec {}
