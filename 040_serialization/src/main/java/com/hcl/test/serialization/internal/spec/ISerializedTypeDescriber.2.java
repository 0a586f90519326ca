package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.annotation.SerializationScope;

import java.util.Collection;

/**
 * Source of one type declaration. SerializationSpecBuilder registers it and builds a duplex type
 * spec from it.
 */
public interface ISerializedTypeDescriber {
    public String getType();
    
    public SerializationScope getScope();
    
    /**
     * May be null; see SerializedAnnotatedElement.
     */
    public Class<?> getTargetClass();
    
    public Class< ? > getInstantiationClass();
    
    /**
     * The builder adds each of these classes that carries SerializableType as an implicit type.
     */
    public Collection<Class<?>> getClassDependencies();
    
    
    /**
     * Describes the attributes of the type into the provided builder.
     *   
     * @param tyBuilder the builder receiving the attribute descriptions
     */
    public void describeAttributes(SerializedTypeSpecBuilder tyBuilder);
}
