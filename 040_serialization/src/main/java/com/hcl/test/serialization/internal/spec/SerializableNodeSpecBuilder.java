/*
 * Collects the declarations made for one node class and later turns them into a
 * SerializedNodeSpec. Each call to as(name) or include() records a contributor and returns it, so
 * the caller can go on configuring it. Nothing is applied until build replays the contributors, in
 * call order, onto a fresh spec for the given instantiation class: attribute contributors add a
 * named attribute and include contributors add an include.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.IClassNode;

import java.util.ArrayList;
import java.util.List;

public class SerializableNodeSpecBuilder implements IClassNode {
	private final Class<?> _class;
	private final IImplicitTypeProvider implicitTypes;
	/**
	 * Kept in declaration order, so build adds attributes and includes in the order they were
	 * declared.
	 */
	private List<NodeSpecContributor> contributors = new ArrayList<>();
	
	public SerializableNodeSpecBuilder(Class<?> _class, IImplicitTypeProvider implicitTypes) {
		this._class = _class;
		this.implicitTypes = implicitTypes;
	}
	
	private <T extends NodeSpecContributor> T add(T contributor) {
		this.contributors.add(contributor);
		return contributor;
	}

	@Override
	public AttributeSpecBuilder as(String name) {
		return add(new AttributeSpecBuilder(_class, implicitTypes, name));
	}

	@Override
	public IncludeSpecBuilder include() {
		return add(new IncludeSpecBuilder(_class, implicitTypes));
	}
	
	/**
	 * The contributors are not cleared, so each call builds a new spec from the same declarations.
	 */
	public SerializedNodeSpec build(Class<?> instantiationClass) {
		SerializedNodeSpec ret = new SerializedNodeSpec(instantiationClass);
		for(NodeSpecContributor c : this.contributors)
			c.contribute(ret);
		return ret;
	}
	
	private static interface NodeSpecContributor {
		void contribute(SerializedNodeSpec type);
	}
	
	private static class AttributeSpecBuilder extends ClassContentSpecBuilder implements NodeSpecContributor {
		private final String name;

		public AttributeSpecBuilder(Class<?> _class, IImplicitTypeProvider implicitTypes, String name) {
			super(_class, implicitTypes);
			this.name = name;
		}

		@Override
		public void contribute(SerializedNodeSpec type) {
			type.addAttribute(name, this.getContent());
		}
	}
	
	private static class IncludeSpecBuilder extends ClassContentSpecBuilder implements NodeSpecContributor {
		public IncludeSpecBuilder(Class<?> _class, IImplicitTypeProvider implicitTypes) {
			super(_class, implicitTypes);
		}
		
		/**
		 * A content spec that is not includable fails the cast, and that failure is turned into an
		 * IllegalArgumentException with a readable message.
		 */
		private ISerializedIncludableContentSpec getInclude() {
			try {
				return (ISerializedIncludableContentSpec)this.getContent();
			}
			catch(ClassCastException e) {
				throw new IllegalArgumentException(
					"The serialized class member cannot be included. Only objects serialized as nodes can be included."
				);
			}
		}

		@Override
		public void contribute(SerializedNodeSpec type) {
			type.addInclude(this.getInclude());
		}
	}
}
