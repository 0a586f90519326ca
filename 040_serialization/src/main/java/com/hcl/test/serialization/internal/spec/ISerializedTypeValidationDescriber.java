package com.hcl.test.serialization.internal.spec;

import java.util.Collection;

/**
 * Supplies the validators attached to the type named by getType. The builder merges the
 * validators of every describer that shares a name.
 */
public interface ISerializedTypeValidationDescriber {
	String getType();
	Collection<IValidator> getValidators();
}
