package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.annotation.SerializableType;
import com.hcl.test.serialization.spec.annotation.SerializationScope;

/**
 * Provides the common functionality for extracting annotation information.
 */
public abstract class SerializedAnnotatedElement implements ISerializedTypeDescriber {
    protected final SerializableType annotation;
    
    public SerializedAnnotatedElement(SerializableType annotation) {
        this.annotation = annotation;
    }
    
    
    @Override
    public String getType() {
        // An empty value means no explicit name was given, so the subclass default is used.
        String type = annotation.value();
        if ("".equals(type)) {
            return getDefaultType();
        }
        return type;
    }
    
    
    protected abstract String getDefaultType();
    
    
    @Override
    public SerializationScope getScope() {
        return annotation.scope();
    }
    
    @Override
    public Class<?> getInstantiationClass() {
        // The SameClass marker means the target class itself is instantiated.
        return annotation.newInstance() == AnnotationSerializationUtil.SameClass.class ? getTargetClass() : annotation.newInstance();
    }
    
    @Override
    public Class<?> getTargetClass() {
        // Returns null when target is left as the SameClass marker, and getInstantiationClass then
        // also returns null unless a subclass overrides this.
        return annotation.target() == AnnotationSerializationUtil.SameClass.class ? null : annotation.target();
    }
}
