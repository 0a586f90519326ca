package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.annotation.SerializationScope;

import java.util.Collection;

/**
 * Base interface for all serialization specs that are derived from annotations
 */
public interface AnnotatedElement
{
	/** {@link SerializedType#getName()} */
	public String getType();

	/** {@link SerializedType#getScope()} */
	public SerializationScope getScope();

	/**
	 * The source class for this information or {@code null} if this information is not class annotated.
	 */
	public Class<?> getTargetClass();

	/**
	 * Classes required to fully use this type.
	 */
	public Collection<Class<?>> getClassDependencies();

	/**
	 * Contribute this type annotation to the serialized type information for this type.
	 */
	public void contribute(SerializedType type, IImplicitTypeProvider implicitTypes);
}
