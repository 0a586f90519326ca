/*
 * Wraps a static one-argument method annotated with Validation as a validator and adds it to the
 * serialized type named by the annotation. No target class, scope or class dependencies are
 * reported, so the type name is the element's only link to a type.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.annotation.SerializationPackage;
import com.hcl.test.serialization.spec.annotation.SerializationScope;
import com.hcl.test.serialization.spec.annotation.Validation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;

public class AnnotatedValidationMethod implements AnnotatedElement {

	private static class StaticValidatorMethod implements IValidator {

		private final Method method;

		public StaticValidatorMethod(Method method) {
			this.method = method;
		}

		@Override
		public void validate(Object object) throws Exception {
			try {
				this.method.invoke(null, object);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Exception) {
					throw (Exception) e.getCause();
				} else {
					throw e;
				}
			}
		}

	}

	private final String type;

	private final IValidator validator;

	public AnnotatedValidationMethod(Method method) {
		Validation annotation = method.getAnnotation(Validation.class);
		this.type = annotation.value();
		// Unlike the presentation and spec elements, there is no default name here, so an empty
		// value is rejected.
		if ("".equals(this.type)) {
			throw ErrorMessages.methodError(method, "The type to be specified must be provided in "
					+ "the " + Validation.class.getSimpleName() + " annotation");
		}
		if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
			throw ErrorMessages.methodError(method,
					"Methods annotated with " + Validation.class.getSimpleName()
							+ " under a class annotated with "
							+ SerializationPackage.class.getSimpleName()
							+ " must be static and have one parameter");
		}
		this.validator = new StaticValidatorMethod(method);
	}

	@Override
	public Class<?> getTargetClass() {
		return null;
	}

	@Override
	public SerializationScope getScope() {
		return null;
	}

	@Override
	public Collection<Class<?>> getClassDependencies() {
		return Collections.emptyList();
	}

	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public void contribute(SerializedType type, IImplicitTypeProvider implicitTypes) {
		type.addValidator(this.validator);
	}

}
