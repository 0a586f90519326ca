/*
 * Turns a static method annotated with Validation into a validator registered for the type name
 * given in the annotation. The constructor requires a non-empty type name and a static method with
 * exactly one parameter, failing with a method error otherwise. The method is wrapped in a
 * validator that calls it reflectively with the object being checked, and getValidators hands that
 * single validator out.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.annotation.SerializationPackage;
import com.hcl.test.serialization.spec.annotation.Validation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;

public class SerializedTypeValidationMethod implements ISerializedTypeValidationDescriber
{
	private final String type;
	private final IValidator validator;
	
	public SerializedTypeValidationMethod(Method method)
	{
		final Validation annotation = method.getAnnotation(Validation.class);
		this.type = annotation.value();
		// An empty annotation value is treated as missing, since no type could be matched against
		// it.
		if("".equals(this.type))
		{
			throw ErrorMessages.methodError(method, "The type to be specified must be provided in the " + Validation.class.getSimpleName() + " annotation");
		}
		// Only the parameter count is checked here, not its type, so a mismatched argument
		// surfaces as an invocation failure when validating.
		if(Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1)
		{
			this.validator = new StaticValidatorMethod(method);
		}
		else
		{
			throw ErrorMessages.methodError(method, "Methods annotated with " + Validation.class.getSimpleName() + " under a class annotated with " + SerializationPackage.class.getSimpleName() + " must be static and have one parameter");
		}
	}
	
	@Override
	public String getType()
	{
		return this.type;
	}

	@Override
	public Collection<IValidator> getValidators()
	{
		// Always exactly one validator per annotated method.
		return Collections.singletonList(this.validator);
	}

	private static class StaticValidatorMethod implements IValidator
	{
		private final Method method;
		
		public StaticValidatorMethod(Method method)
		{
			this.method = method;
		}

		@Override
		public void validate(Object object) throws Exception
		{
			try
			{
				// The method's return value is ignored; a validation failure must be signalled by
				// throwing.
				this.method.invoke(null, object);
			}
			catch(InvocationTargetException e)
			{
				// The method's own exception is unwrapped so callers see it directly; an Error
				// cause leaves the InvocationTargetException to be thrown instead.
				if(e.getCause() instanceof Exception)
				{
					throw (Exception)e.getCause();
				}
				throw e;
			}
		}
	}
}
