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
		String type = annotation.value();
		// An empty annotation value means no explicit name, so the subclass default is used.
		if("".equals(type)) {
			return getDefaultType();
		} else {
			return type;
		}
	}

	protected abstract String getDefaultType();

	@Override
	public SerializationScope getScope() {
		return annotation.scope();
	}
	
	@Override
	public Class<?> getInstantiationClass() {
		// With no explicit newInstance class, instances are created from the target class.
		return annotation.newInstance()==AnnotationSerializationUtil.SameClass.class ? getTargetClass() : annotation.newInstance();
	}

	@Override
	public Class<?> getTargetClass() {
		// SameClass marks an unset target; null lets subclasses fall back to their own class, and
		// getInstantiationClass then also returns null unless a subclass overrides this.
		return (annotation.target()==AnnotationSerializationUtil.SameClass.class) ? null : annotation.target();
	}
}
