package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.InvalidContentException;

import java.util.List;

/**
 * Describes the deserialization process associated with a type.
 */
public interface IDeserializedTypeSpec {
    
    /**
     * Creates a new instance of this type.
     * 
     * @return the new instance
     * @throws Exception if the instance cannot be created
     */
    public Object createInstance() throws Exception;
    
    
    /**
     * Returns the attribute spec used to deserialize the member with the given name.
     */
    public ISerializedAttributeSpec member(String name);
    
    
    /**
     * Also declared in ISerializedTypeSpec, so a duplex spec implements a single method for both
     * directions.
     */
    public List<ISerializedIncludeSpec> includes();
    
    
    /**
     * Checks the instance for validity.
     * 
     * @param instance the instance to validate
     * @throws InvalidContentException if the instance is invalid
     */
    public void validateInstance(Object instance) throws InvalidContentException;
}
