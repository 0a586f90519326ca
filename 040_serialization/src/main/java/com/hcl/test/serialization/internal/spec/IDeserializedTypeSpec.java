package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.InvalidContentException;

import java.util.List;

/**
 * Read side of a type spec: creates instances, resolves attributes by name and validates results.
 * Describes the deserialization process associated with a type.
 */
public interface IDeserializedTypeSpec {
	/**
	 * Creates a new instance of this type.
	 * 
	 * @return the new instance
	 * @throws Exception if the instance cannot be created
	 */
	Object createInstance() throws Exception;

	/**
	 * Returns the attribute spec used to deserialize the member with the given name.
	 */
	ISerializedAttributeSpec member(String attribute);

	/**
	 * Also declared in ISerializedTypeSpec, so a duplex spec implements a single method for both
	 * directions.
	 */
	List<ISerializedIncludeSpec> includes();

	/**
	 * Checks the instance for validity.
	 * 
	 * @param object the instance to validate
	 * @throws InvalidContentException if the instance is invalid
	 */
	void validateInstance(Object object) throws InvalidContentException;
}
