/*
 * Type spec for objects serialized as a single value described by one content spec.
 */
package com.hcl.test.serialization.internal.spec;

public interface ISerializedValueSpec extends ISerializedTypeSpec {
	public ISerializedValuableContentSpec content();
}
