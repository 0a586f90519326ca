package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.annotation.SerializationScope;

import java.util.Collection;

/**
 * Describes one serializable type; describeAttributes registers its members on the given builder.
 */
public interface ISerializedTypeDescriber {
	String getType();
	SerializationScope getScope();
	Class<?> getTargetClass();
	Class<?> getInstantiationClass();
	Collection<Class<?>> getClassDependencies();
	void describeAttributes(SerializedTypeSpecBuilder sb);
}
