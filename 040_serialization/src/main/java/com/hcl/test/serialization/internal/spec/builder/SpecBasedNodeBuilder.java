/*
 * Builds the object for a node spec. The constructor creates the instance, and createMember hands
 * out setters for named members, which write straight into it. When the spec has includes,
 * createNodeBuilder prepares one sub-builder per include. The subclass then offers each member
 * name to those sub-builders first and to its own spec last. Its getObject stores every included
 * object into the outer object through the include's setter.
 */
package com.hcl.test.serialization.internal.spec.builder;

import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.build.IAbstractNodeBuilder;
import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.build.INodeAttributes;
import com.hcl.test.serialization.build.INodeBuilder;
import com.hcl.test.serialization.build.INodeMember;
import com.hcl.test.serialization.build.ITreeBuilder;
import com.hcl.test.serialization.internal.spec.ISerializedAttributeSpec;
import com.hcl.test.serialization.internal.spec.ISerializedIncludeSpec;
import com.hcl.test.serialization.internal.spec.ISerializedNodeSpec;
import com.hcl.test.serialization.internal.spec.SerializationSpec;
import com.hcl.test.serialization.presentation.PresentationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecBasedNodeBuilder implements INodeBuilder {

	public static IAbstractNodeBuilder createNodeBuilder(ISerializedNodeSpec spec, SerializationSpec treeSpec, INodeAttributes attributes) {
		List<ISerializedIncludeSpec> includes = spec.includes();
		// Without includes, the plain builder is enough and no sub-builders are created.
		if (includes.isEmpty()) {
			return new SpecBasedNodeBuilder(spec);
		} else {
			Map<ISerializedIncludeSpec, IAbstractNodeBuilder> includeMap = new HashMap<>(includes.size());
			for (ISerializedIncludeSpec inc : includes) {
				IBuilder customBuilder = inc.getCustomBuilder();

				final IAbstractNodeBuilder nodeBuilder;
				// An include without a custom builder takes the builder that treeSpec's registered
				// type creates for it, which may have includes of its own. An ITreeBuilder creates
				// one for the include's type. Any other custom builder is used directly.
				if (customBuilder == null) {
					nodeBuilder = checkNodeBuilder(treeSpec.getType(inc.getType()).newBuilder(treeSpec, attributes));
				} else if (customBuilder instanceof ITreeBuilder) {
					nodeBuilder = checkNodeBuilder(((ITreeBuilder) customBuilder).createObject(inc.getType(), attributes));
				} else {
					nodeBuilder = checkNodeBuilder(customBuilder);
				}

				includeMap.put(inc, nodeBuilder);
			}
			return new SpecWithIncludesBasedNodeBuilder(spec, includeMap);
		}
	}

	/**
	 * Includes receive members, so their builder must accept members. A value builder is rejected
	 * here when the builder is created, not later during building.
	 */
	protected static IAbstractNodeBuilder checkNodeBuilder(IBuilder builder) {
		if (!(builder instanceof IAbstractNodeBuilder)) {
			throw new IllegalStateException("A member cannot be included when its type is associated to value builder (" + builder + ").");
		}
		return (IAbstractNodeBuilder) builder;
	}

	protected static class SpecWithIncludesBasedNodeBuilder extends SpecBasedNodeBuilder {

		protected final Map<ISerializedIncludeSpec, IAbstractNodeBuilder> includes;

		public SpecWithIncludesBasedNodeBuilder(ISerializedNodeSpec spec,
				Map<ISerializedIncludeSpec, IAbstractNodeBuilder> includes) {
			super(spec);
			this.includes = includes;
		}

		@Override
		public INodeMember createMember(String name) {
			// Include builders are asked first, in the HashMap's iteration order, and the first
			// non-null setter wins. The own spec answers only names that no include claims.
			for (IAbstractNodeBuilder b : includes.values()) {
				INodeMember ret = b.createMember(name);
				if (ret != null) {
					return ret;
				}
			}
			return super.createMember(name);
		}

		@Override
		public Object getObject() throws InvalidContentException {
			for (Map.Entry<ISerializedIncludeSpec, IAbstractNodeBuilder> entry : includes.entrySet()) {
				// Included objects are finished and assigned into the outer object only here,
				// after all members have been written.
				entry.getKey().getSetter(object).setValue(entry.getValue().getObject());
			}
			return object;
		}

	}

	protected final ISerializedNodeSpec spec;
	/**
	 * Created once in the constructor, so each builder owns one fresh instance that all member
	 * setters write into.
	 */
	protected final Object object;

	protected SpecBasedNodeBuilder(ISerializedNodeSpec spec) {
		this.spec = spec;
		try {
			this.object = spec.createInstance();
		} catch (Exception e) {
			throw new PresentationException(e);
		}
	}

	@Override
	public Object getObject() throws InvalidContentException {
		return this.object;
	}

	@Override
	public INodeMember createMember(String name) {
		ISerializedAttributeSpec member = this.spec.member(name);
		// Null tells the caller the name is unknown, and lets the include subclass fall through to
		// other builders.
		if (member == null) {
			return null;
		}

		try {
			return member.getSetter(this.object);
		} catch (Exception e) {
			throw new PresentationException(e);
		}
	}

}
