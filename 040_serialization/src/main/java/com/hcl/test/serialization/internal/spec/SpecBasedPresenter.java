/*
 * Maps objects to presenters that write them out according to a serialization specification.
 * getPresenter looks up the type spec for the object's runtime class, builds a node presenter from
 * it, and caches that presenter per class. The node presenter gathers member presenters in a fixed
 * order, attributes, then includes, then children, and present runs each in turn against the same
 * output node. Unexpected exceptions are wrapped in PresentationException, or in
 * IllegalArgumentException while the presenter is being built.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.presentation.INodePresenter;
import com.hcl.test.serialization.presentation.IPresentationNode;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.ITreePresenter;
import com.hcl.test.serialization.presentation.PresentationException;
import com.hcl.test.serialization.spec.ISerializationSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecBasedPresenter implements ITreePresenter
{
	private final ISerializationSpec spec;
	/**
	 * Keyed by exact runtime class, so each subclass triggers its own spec lookup and cache entry.
	 */
	private final Map<Class<?>, IPresenter> presenters = new HashMap<>();


	public SpecBasedPresenter(ISerializationSpec spec)
	{
		if(spec == null)
			throw new NullPointerException();
		this.spec = spec;
	}
	
	@Override
	public IPresenter getPresenter(Object object)
	{
		// A null object fails here with a NullPointerException.
		Class<? extends Object> clazz = object.getClass();
		IPresenter presenter = this.presenters.get(clazz);
		if(presenter == null)
		{
			ISerializedTypeSpec typeSpec = this.spec.getTypeSpec(clazz);
			if(typeSpec == null)
			{
				// Classes without a spec fail at once instead of producing an empty presenter.
				throw new PresentationException("No specification available for class " + clazz);
			}
			presenter = new SpecBasedNodePresenter(typeSpec);
			this.presenters.put(clazz, presenter);
		}
		return presenter;
	}

	private static class SpecBasedNodePresenter implements INodePresenter
	{
		private final String type;
		private final List<IMemberPresenter> units = new ArrayList<>();
		
		public SpecBasedNodePresenter(ISerializedTypeSpec spec)
		{
			try
			{
				// The member order collected below is the order in which content is written.
				this.type = spec.type();
				for(ISerializedMemberSpec member: spec.attributes())
				{
					units.add(member.getPresenter());
				}
				for(ISerializedMemberSpec member: spec.includes())
				{
					units.add(member.getPresenter());
				}
				for(ISerializedMemberSpec member: spec.children())
				{
					units.add(member.getPresenter());
				}
			}
			catch(Exception e)
			{
				// Failures while obtaining member presenters surface as IllegalArgumentException
				// from getPresenter.
				throw new IllegalArgumentException(e);
			}
		}
		
		@Override
		public String getType(Object object)
		{
			return this.type;
		}
		
		@Override
		public void present(Object object, IPresentationNode node) throws PresentationException
		{
			try
			{
				for(IMemberPresenter presenter: this.units)
				{
					presenter.present(object, node);
				}
			}
			catch(PresentationException e)
			{
				// Rethrown unchanged so a member's presentation error is not wrapped twice.
				throw e;
			}
			catch(Exception e)
			{
				throw new PresentationException(e);
			}
		}
	}
}
