/*
 * Type spec for objects serialized as nodes, giving members by name and separate lists of
 * includes, simple attributes and complex children.
 */
package com.hcl.test.serialization.internal.spec;

import java.util.List;

public interface ISerializedNodeSpec extends ISerializedTypeSpec {
	public ISerializedAttributeSpec member(String name);
	public List<ISerializedIncludeSpec> includes();
	public List<ISerializedAttributeSpec> attributes();
	public List<ISerializedAttributeSpec> children();
}
