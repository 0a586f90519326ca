/*
 * Validates a class carrying Builder and records it as the value builder for the serialized type
 * named by the annotation's value. The constructor checks, in order, that the class is static,
 * implements IAbstractValueBuilder and has a public no-argument constructor, and throws
 * ErrorMessages.classError at the first failure. Top-level classes do not report the static
 * modifier through reflection, so only static member classes pass. contribute then installs the
 * class on the SerializedType. There is no scope, no target class and no dependencies.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.build.IAbstractValueBuilder;
import com.hcl.test.serialization.spec.annotation.Builder;
import com.hcl.test.serialization.spec.annotation.SerializationScope;

import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;

public class AnnotatedBuilderClass implements AnnotatedElement
{
	private final Class<? extends IAbstractValueBuilder> _class;
	private final String type;

	public AnnotatedBuilderClass(Class<?> _class)
	{
		if(!Modifier.isStatic(_class.getModifiers()))
		{
			throw ErrorMessages.classError(_class,
					"Classes annotated with " + Builder.class.getSimpleName() + " must be static");
		}

		this._class = check(_class);
		// The Builder annotation must be present, or getAnnotation returns null and this line
		// throws NullPointerException.
		this.type = _class.getAnnotation(Builder.class).value();

		try
		{
			// getConstructor finds only public constructors, so a private or package-private
			// no-argument constructor fails this check.
			_class.getConstructor();
		}
		catch(NoSuchMethodException | SecurityException e)
		{
			throw ErrorMessages.classError(_class, "Classes annotated with " + Builder.class.getSimpleName()
					+ " must have a public, no-arguments, constructor");
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends IAbstractValueBuilder> check(Class<?> _class)
	{
		if(IAbstractValueBuilder.class.isAssignableFrom(_class))
		{
			return (Class<? extends IAbstractValueBuilder>) _class;
		}

		throw ErrorMessages.classError(_class, "Classes annotated with " + Builder.class.getSimpleName()
				+ " must implement " + IAbstractValueBuilder.class);
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
	public SerializationScope getScope()
	{
		return null;
	}

	@Override
	public Class<?> getTargetClass()
	{
		return null;
	}

	@Override
	public Collection<Class<?>> getClassDependencies()
	{
		return Collections.emptyList();
	}

	@Override
	public void contribute(SerializedType type, IImplicitTypeProvider implicitTypes)
	{
		// implicitTypes is unused; this element contributes only the builder class.
		type.setBuilderClass(_class);
	}
}
