/*
 * Records a static method that describes a serializable type's attributes programmatically,
 * checking its shape when constructed and calling it later with a builder. The constructor rejects
 * a method without an explicit target, with parameters other than a single ISerializableClass, or
 * that is not static. describeAttributes then calls that method, passing a
 * CheckedSerializableClass that wraps the caller's builder and the target class. The default type
 * name is the method's own name.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.ISerializableClass;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class SerializedTypeAnnotatedMethod extends SerializedAnnotatedElement
{
	/**
	 * Exact parameter list required, compared with Arrays.equals, so a method taking a subtype or
	 * an extra parameter is rejected.
	 */
	private static final Class<?>[] SPEC_METHOD_SIGNATURE = {ISerializableClass.class};
	
	private final Method specMethod;
	
	@Override
	protected String getDefaultType()
	{
		return specMethod.getName();
	}
	
	public SerializedTypeAnnotatedMethod(Method specMethod)
	{
		super(specMethod.getAnnotation(SerializableType.class));
		this.specMethod = specMethod;
		// A target equal to AnnotationSerializationUtil.SameClass is refused, because the method
		// itself does not belong to the class it describes.
		if(this.annotation.target() == AnnotationSerializationUtil.SameClass.class)
			throw ErrorMessages.methodError(specMethod, "The target attribute is required on " + SerializableType.class.getSimpleName() + "-annotated methods.");
		if(!Arrays.equals(specMethod.getParameterTypes(), SPEC_METHOD_SIGNATURE))
			throw ErrorMessages.methodError(specMethod, "The method signature must be " + Arrays.toString(SPEC_METHOD_SIGNATURE));
		if(!Modifier.isStatic(specMethod.getModifiers()))
			throw ErrorMessages.methodError(specMethod, "The method must be static");
	}

	@Override
	public Collection<Class<?>> getClassDependencies()
	{
		// No class dependencies are reported for a method-based description.
		return Collections.emptyList();
	}

	@Override
	public void describeAttributes(SerializedTypeSpecBuilder builder)
	{
		try
		{
			// The null receiver works because the constructor already required the method to be
			// static; any failure, including an exception thrown inside the method, is rethrown as
			// a method error.
			this.specMethod.invoke(null, new CheckedSerializableClass(builder, this.getTargetClass()));
		}
		catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			throw ErrorMessages.methodError(this.specMethod, "The method invocation failed", e);
		}
	}
}
