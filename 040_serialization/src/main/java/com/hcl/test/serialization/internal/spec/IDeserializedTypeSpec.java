package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.InvalidContentException;

import java.util.List;

/**
 * Read side of a type spec: creates instances, resolves attributes by name and validates results.
 */
public interface IDeserializedTypeSpec {
	Object createInstance() throws Exception;
	ISerializedAttributeSpec member(String attribute);
	List<ISerializedIncludeSpec> includes();
	void validateInstance(Object object) throws InvalidContentException;
}
