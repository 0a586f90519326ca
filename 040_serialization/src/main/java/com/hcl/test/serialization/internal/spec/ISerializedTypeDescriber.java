package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.annotation.SerializationScope;

import java.util.Collection;

/**
 * Describes one serializable type; describeAttributes registers its members on the given builder.
 * Source of one type declaration: SerializationSpecBuilder registers it and builds a duplex type
 * spec from it.
 */
public interface ISerializedTypeDescriber {
	String getType();
	SerializationScope getScope();
	/**
	 * May be null; see SerializedAnnotatedElement.
	 */
	Class<?> getTargetClass();
	Class<?> getInstantiationClass();
	/**
	 * The builder adds each of these classes that carries SerializableType as an implicit type.
	 */
	Collection<Class<?>> getClassDependencies();
	/**
	 * Describes the attributes of the type into the provided builder.
	 * 
	 * @param sb the builder receiving the attribute descriptions
	 */
	void describeAttributes(SerializedTypeSpecBuilder sb);
}
