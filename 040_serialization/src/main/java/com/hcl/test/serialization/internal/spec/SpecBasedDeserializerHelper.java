/*
 * Builds objects during deserialization from a type specification looked up by type name.
 * createObject returns null for unknown types, a plain builder for types without includes, and
 * otherwise a builder that also owns one sub-builder per include. Each builder creates its
 * instance as soon as it is constructed, returns setters for named members, and validates the
 * instance when getObject is called. Include builders are created recursively through this same
 * helper, and their results are stored into the parent object just before it is validated.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.presentation.IDeserializerHelper;
import com.hcl.test.serialization.presentation.PresentationException;
import com.hcl.test.serialization.spec.IDeserializationSpec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecBasedDeserializerHelper implements IDeserializerHelper
{
	private final IDeserializationSpec spec;

	public SpecBasedDeserializerHelper(IDeserializationSpec spec)
	{
		if(spec == null)
			throw new NullPointerException();
		this.spec = spec;
	}

	@Override
	public IAbstractNodeBuilder createObject(String type, INodeAttributes attributes)
	{
		final IDeserializedTypeSpec spec = this.spec.getTypeSpec(type);
		if(spec == null)
			return null;
		final List<ISerializedIncludeSpec> includes = spec.includes();
		// Types without includes avoid building the include map.
		if(includes.isEmpty())
		{
			return new SpecBasedNodeBuilder(spec);
		}
		final Map<ISerializedIncludeSpec, IAbstractNodeBuilder> includeMap = new HashMap<>(includes.size());
		for(ISerializedIncludeSpec inc : includes)
		{
			// Each include gets its own builder, created through this helper, so included content
			// may itself have includes.
			includeMap.put(inc, inc.createBuilder(this));
		}
		return new SpecWithIncludesBasedNodeBuilder(spec, includeMap);
	}
	
	protected static class SpecBasedNodeBuilder implements INodeBuilder
	{
		protected final IDeserializedTypeSpec spec;
		protected final Object object;
		
		public SpecBasedNodeBuilder(IDeserializedTypeSpec spec)
		{
			this.spec = spec;
			try
			{
				// The instance exists from the start so member setters can write into it while
				// content is read; construction failures become PresentationException.
				this.object = spec.createInstance();
			}
			catch(Exception e)
			{
				throw new PresentationException(e);
			}
		}
		
		@Override
		public INodeMember createMember(String name)
		{
			final ISerializedAttributeSpec member = spec.member(name);
			// Null reports an unknown member name to the caller rather than failing here.
			if(member == null)
				return null;
			try
			{
				return member.getSetter(this.object);
			}
			catch(Exception e)
			{
				throw new PresentationException(e);
			}
		}
		
		@Override
		public Object getObject() throws InvalidContentException
		{
			this.spec.validateInstance(this.object);
			return this.object;
		}
	}
	
	protected static class SpecWithIncludesBasedNodeBuilder extends SpecBasedNodeBuilder
	{
		protected final Map<ISerializedIncludeSpec, IAbstractNodeBuilder> includes;
		
		public SpecWithIncludesBasedNodeBuilder(IDeserializedTypeSpec spec, Map<ISerializedIncludeSpec, IAbstractNodeBuilder> includes)
		{
			super(spec);
			this.includes = includes;
		}
		
		@Override
		public INodeMember createMember(String name)
		{
			// Included builders get the first chance to handle the member
			for(IAbstractNodeBuilder b: this.includes.values())
			{
				// Includes are tried in the HashMap's iteration order, and the first non-null
				// setter wins.
				final INodeMember ret = b.createMember(name);
				if(ret != null)
					return ret;
			}
			return super.createMember(name);
		}
		@Override
		public Object getObject() throws InvalidContentException
		{
			// Each include's finished object is assigned into the parent through the include's
			// setter, so validation sees the fully assembled instance.
			for(Map.Entry<ISerializedIncludeSpec, IAbstractNodeBuilder> entry: this.includes.entrySet())
			{
				entry.getKey().getSetter(this.object).setValue(entry.getValue().getObject());
			}
			this.spec.validateInstance(this.object);
			return this.object;
		}
	}
}
