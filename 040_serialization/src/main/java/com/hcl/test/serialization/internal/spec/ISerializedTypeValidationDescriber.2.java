package com.hcl.test.serialization.internal.spec;

import java.util.Collection;

/**
 * Supplies validators by type name. The builder merges the validators of every describer that
 * shares a name.
 */
public interface ISerializedTypeValidationDescriber {
    public String getType();
    
    public Collection<IValidator> getValidators();
}
