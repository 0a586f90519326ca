package com.hcl.test.serialization.internal.spec;

/**
 * Type spec that serves both serializing and deserializing the same type: describes the
 * serialization and deserialization processes associated with a type.
 */
public interface IDuplexTypeSpec extends ISerializedNodeSpec, IDeserializedTypeSpec {
	/**
	 * The representation type name of this type.
	 */
	String type();
}
