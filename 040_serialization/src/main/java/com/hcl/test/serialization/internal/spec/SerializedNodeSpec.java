/*
 * Node type spec filled in by SerializableNodeSpecBuilder: it holds the class to instantiate, the
 * included specs and the named members. addAttribute sorts each member into children when its
 * content is complex and into attributes otherwise. The private wrappers adapt content specs to
 * the node's member interfaces and return a null presenter or setter when the accessor lacks a
 * getter or a setter.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.build.INodeChild;
import com.hcl.test.serialization.build.INodeMember;
import com.hcl.test.serialization.internal.spec.presenter.IMemberPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerializedNodeSpec implements ISerializedNodeSpec {
	private final Class<?> instantiationClass;
	/**
	 * Every attribute and child by name; a repeated name replaces the map entry, but both specs
	 * stay in their lists.
	 */
	private final Map<String, ISerializedAttributeSpec> members = new HashMap<>();
	private final List<ISerializedIncludeSpec> includes = new ArrayList<>();
	private final List<ISerializedAttributeSpec> attributes = new ArrayList<>();
	private final List<ISerializedAttributeSpec> children = new ArrayList<>();
	
	public SerializedNodeSpec(Class<?> instantiationClass) {
		this.instantiationClass = instantiationClass;
	}
	
	@Override
	public Object createInstance() throws Exception {
		return this.instantiationClass.newInstance();
	}

	@Override
	public ISerializedAttributeSpec member(String name) {
		return members.get(name);
	}
	
	@Override
	public List<ISerializedIncludeSpec> includes() {
		return this.includes;
	}
	
	@Override
	public List<ISerializedAttributeSpec> attributes() {
		return this.attributes;
	}
	
	@Override
	public List<ISerializedAttributeSpec> children() {
		return this.children;
	}
	
	public void addAttribute(String name, ISerializedContentSpec spec) {
		SerializedAttributeSpec attrSpec = new SerializedAttributeSpec(name, spec);
		if(spec.isComplex())
			this.children.add(attrSpec);
		else
			this.attributes.add(attrSpec);
		members.put(name, attrSpec);
	}
	
	public void addInclude(ISerializedIncludableContentSpec include) {
		this.includes.add(new SerializedIncludeSpec(include));
	}
	
	private static class SerializedIncludeSpec implements ISerializedIncludeSpec {
		protected final ISerializedIncludableContentSpec spec;
		
		public SerializedIncludeSpec(ISerializedIncludableContentSpec spec) {
			this.spec = spec;
		}

		@Override
		public IMemberPresenter getPresenter() {
			// Null means the include cannot be presented because its accessor has no getter;
			// getSetter below likewise returns null when there is no setter.
			return this.spec.isPresentable() ? this.spec.getIncludePresenter() : null;
		}

		@Override
		public INodeChild getSetter(Object object) {
			return this.spec.isBuildable() ? this.spec.getSetter(object) : null;
		}

		@Override
		public IBuilder getCustomBuilder() {
			return this.spec.getCustomBuilder();
		}

		@Override
		public String getType() {
			return this.spec.getType();
		}
	}
	
	private static class SerializedAttributeSpec implements ISerializedAttributeSpec {
		protected final String name;
		protected final ISerializedContentSpec spec;
		
		public SerializedAttributeSpec(String name, ISerializedContentSpec spec) {
			this.name = name;
			this.spec = spec;
		}
		
		@Override
		public String getName() {
			return this.name;
		}
		
		@Override
		public String getDescription() {
			return this.spec.getAccessor().getDescription();
		}

		@Override
		public IMemberPresenter getPresenter() {
			// The presenter is looked up by this attribute's name.
			return this.spec.isPresentable() ? this.spec.getMemberPresenter(name) : null;
		}
		
		@Override
		public INodeMember getSetter(Object object) {
			return this.spec.isBuildable() ? this.spec.getSetter(object) : null;
		}

		@Override
		public AttributeKind getKind() {
			return this.spec.getKind();
		}

		@Override
		public Object getType() {
			return this.spec.getType();
		}
	}
}
