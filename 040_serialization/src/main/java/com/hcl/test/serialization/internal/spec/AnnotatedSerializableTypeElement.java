/*
 * Shared base for elements described by a SerializableType annotation. Subclasses supply the
 * default type name and may supply a default target class, while the target, instantiation class
 * and scope come from the annotation.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.annotation.SerializableType;
import com.hcl.test.serialization.spec.annotation.SerializationScope;

public abstract class AnnotatedSerializableTypeElement implements AnnotatedElement {

	protected final SerializableType annotation;

	public AnnotatedSerializableTypeElement(SerializableType annotation) {
		this.annotation = annotation;
	}

	@Override
	public String getType() {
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

	/**
	 * With newInstance left as SameClass, instances are created from the target class, which may
	 * itself fall back to getDefaultTargetClass.
	 */
	protected final Class<?> getInstantiationClass() {
		return annotation.newInstance() == AnnotationSerializationUtil.SameClass.class ? getTargetClass()
				: annotation.newInstance();
	}

	@Override
	public Class<?> getTargetClass() {
		Class<?> ret = annotation.target();
		// Returns null when no target is given and the subclass keeps the default below.
		if (ret == AnnotationSerializationUtil.SameClass.class) {
			return getDefaultTargetClass();
		}
		return ret;
	}

	protected Class<?> getExplicitTargetClass() {
		Class<?> ret = annotation.target();
		if (ret == AnnotationSerializationUtil.SameClass.class) {
			return null;
		}
		return ret;
	}

	protected Class<?> getDefaultTargetClass() {
		// By default, the target class is not defined
		return null;
	}

}
