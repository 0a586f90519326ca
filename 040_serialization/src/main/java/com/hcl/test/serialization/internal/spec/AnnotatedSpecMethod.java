/*
 * Turns a static method annotated with SerializableType into the serialization spec of a type. The
 * constructor insists on an explicit target and on a single IClassNode or IClassValue parameter.
 * contribute calls the method once with a fresh builder for the target class. It then stores on
 * the SerializedType either the built node spec or a value spec wrapping the member the method
 * selected. The type name defaults to the method name.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.IClassNode;
import com.hcl.test.serialization.spec.IClassValue;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class AnnotatedSpecMethod extends AnnotatedSerializableTypeElement {

	private static final Class<?>[] SPEC_METHOD_NODE_SIGNATURE = { IClassNode.class };
	private static final Class<?>[] SPEC_METHOD_VALUE_SIGNATURE = { IClassValue.class };

	private final Method specMethod;

	@Override
	protected String getDefaultType() {
		return specMethod.getName();
	}

	public AnnotatedSpecMethod(Method specMethod) {
		super(specMethod.getAnnotation(SerializableType.class));
		this.specMethod = specMethod;
		// This class does not override getDefaultTargetClass, so without an explicit target
		// getTargetClass would return null.
		if (getExplicitTargetClass() == null) {
			throw ErrorMessages.methodError(specMethod, "The target attribute is required on "
					+ SerializableType.class.getSimpleName() + "-annotated methods.");
		}
		Class<?>[] parameterTypes = specMethod.getParameterTypes();
		// The match is exact: a parameter typed as a subtype or supertype of IClassNode or
		// IClassValue is rejected.
		if (!Arrays.equals(parameterTypes, SPEC_METHOD_NODE_SIGNATURE)
				&& !Arrays.equals(parameterTypes, SPEC_METHOD_VALUE_SIGNATURE)) {
			throw ErrorMessages.methodError(specMethod, "The method signature must be "
					+ Arrays.toString(SPEC_METHOD_NODE_SIGNATURE) + " or "
					+ Arrays.toString(SPEC_METHOD_VALUE_SIGNATURE));
		}
		if (!Modifier.isStatic(specMethod.getModifiers())) {
			throw ErrorMessages.methodError(specMethod, "The method must be static");
		}
	}

	@Override
	public Collection<Class<?>> getClassDependencies() {
		return Collections.emptyList();
	}

	@Override
	public void contribute(SerializedType type, IImplicitTypeProvider implicitTypes) {
		Class<?>[] parameterTypes = specMethod.getParameterTypes();
		// The parameter type chosen at construction decides which builder the method receives and
		// which kind of spec is stored.
		if (Arrays.equals(parameterTypes, SPEC_METHOD_NODE_SIGNATURE)) {
			SerializableNodeSpecBuilder builder = new SerializableNodeSpecBuilder(
					getTargetClass(), implicitTypes);
			try {
				// The null receiver works because the constructor required the method to be
				// static. Exceptions thrown by the method arrive wrapped in
				// InvocationTargetException and are reported as a method error.
				specMethod.invoke(null, builder);
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				throw ErrorMessages.methodError(specMethod, "The method invocation failed", e);
			}
			type.setSerializationSpec(builder.build(getInstantiationClass()));
		} else {
			ClassContentSpecBuilder builder = new ClassContentSpecBuilder(getTargetClass(),
					implicitTypes);
			try {
				specMethod.invoke(null, builder);
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				throw ErrorMessages.methodError(specMethod, "The method invocation failed", e);
			}

			ISerializedContentSpec content = builder.getContent();
			// Only content implementing ISerializedValuableContentSpec can be wrapped in a
			// SerializableValueSpec.
			if (!(content instanceof ISerializedValuableContentSpec)) {
				throw ErrorMessages.methodError(specMethod,
						"The method does not select a member that can be used as the value of a serializable type");
			}

			type.setSerializationSpec(new SerializableValueSpec(getInstantiationClass(),
					(ISerializedValuableContentSpec) content));

		}
	}
}
