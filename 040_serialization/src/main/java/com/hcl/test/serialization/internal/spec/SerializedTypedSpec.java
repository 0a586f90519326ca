/*
 * Holds the specification of one serialized type: its type name, the class to instantiate, and its
 * attribute, child and include members. Attributes and children are kept in separate ordered lists
 * and also indexed together by name for lookup during deserialization. Validators are set
 * separately and run by validateInstance, which passes an InvalidContentException through and
 * wraps any other exception in one.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.InvalidContentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerializedTypedSpec implements IDuplexTypeSpec
{
	private final Class<?> instantiationClass;
	private final String type;
	/**
	 * One name index covers both attributes and children; adding a second member with an existing
	 * name replaces the map entry while both list entries remain.
	 */
	private final Map<String, ISerializedAttributeSpec> members = new HashMap<>();
	private final List<ISerializedIncludeSpec> includes = new ArrayList<>();
	private final List<ISerializedAttributeSpec> attributes = new ArrayList<>();
	private final List<ISerializedAttributeSpec> children = new ArrayList<>();
	/**
	 * Stays null until setValidators is called, which validateInstance treats as nothing to check.
	 */
	private List<IValidator> validators;

	public SerializedTypedSpec(Class<?> instantiationClass, String type)
	{
		this.instantiationClass = instantiationClass;
		this.type = type;
	}

	@Override
	public Object createInstance() throws Exception
	{
		// Requires an accessible no-argument constructor; any exception it throws propagates to
		// the caller.
		return this.instantiationClass.newInstance();
	}

	@Override
	public String type()
	{
		return this.type;
	}

	@Override
	public ISerializedAttributeSpec member(String name)
	{
		return this.members.get(name);
	}

	@Override
	public List<ISerializedIncludeSpec> includes()
	{
		// The live list is returned, so changes by the caller alter this spec.
		return this.includes;
	}

	@Override
	public List<ISerializedAttributeSpec> attributes()
	{
		return this.attributes;
	}

	@Override
	public List<ISerializedAttributeSpec> children()
	{
		return this.children;
	}
	
	public void addAttribute(String name, ISerializedAttributeSpec spec)
	{
		this.attributes.add(spec);
		this.members.put(name, spec);
	}
	public void addChild(String name, ISerializedAttributeSpec spec)
	{
		this.children.add(spec);
		this.members.put(name, spec);
	}
	public void addInclude(ISerializedIncludeSpec include)
	{
		this.includes.add(include);
	}
	public void setValidators(List<IValidator> validators)
	{
		this.validators = validators;
	}

	@Override
	public void validateInstance(Object instance) throws InvalidContentException
	{
		if(this.validators != null)
		{
			for(IValidator v: this.validators)
			{
				try
				{
					v.validate(instance);
				}
				catch(InvalidContentException e)
				{
					// Rethrown as is so a validator's own content error is not wrapped a second
					// time.
					throw e;
				}
				catch(Exception e)
				{
					// Any other failure, checked or unchecked, becomes an InvalidContentException
					// with the original as cause.
					throw new InvalidContentException(e);
				}
			}
		}
	}
}
