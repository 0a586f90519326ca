/*
 * Describes one named serialized type. Setters fill in its spec, an optional presenter, an
 * optional builder class and optional validators, and the interface methods read them back.
 * getPresenter and newBuilder each pick an implementation from the spec kind (node or value)
 * unless an explicit one was configured. newBuilder then wraps the builder so the validators check
 * the finished object.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.build.IAbstractValueBuilder;
import com.hcl.test.serialization.build.INodeAttributes;
import com.hcl.test.serialization.internal.spec.builder.SpecBasedNodeBuilder;
import com.hcl.test.serialization.internal.spec.builder.SpecBasedValueBuilder;
import com.hcl.test.serialization.internal.spec.builder.ValidatingNodeBuilders;
import com.hcl.test.serialization.internal.spec.presenter.SpecBasedNodePresenter;
import com.hcl.test.serialization.internal.spec.presenter.SpecBasedValuePresenter;
import com.hcl.test.serialization.presentation.ITypedPresenter;

import java.util.ArrayList;
import java.util.List;

public class SerializedType implements IInternalSerializedType {
	private String type;
	private ISerializedTypeSpec spec;
	private ITypedPresenter presenter;
	private Class<? extends IAbstractValueBuilder> builderClass;

	private List<IValidator> validators;

	@Override
	public String type() {
		return type;
	}

	@Override
	public ISerializedTypeSpec getSerializationSpec() {
		return spec;
	}

	@Override
	public ITypedPresenter getPresenter() {
		// A presenter given through setPresenter wins. Otherwise one is built from the spec kind
		// on the first call and cached, so later calls return the same instance.
		if (presenter == null) {
			if (spec instanceof ISerializedNodeSpec) {
				presenter = new SpecBasedNodePresenter(type, (ISerializedNodeSpec) spec);
			} else if (spec instanceof ISerializedValueSpec) {
				presenter = new SpecBasedValuePresenter(type, (ISerializedValueSpec) spec);
			} else {
				// Reached when the spec is null or neither kind. Nothing is cached, so every call
				// throws again.
				throw new IllegalStateException("The type is not presentable");
			}
		}
		return presenter;
	}

	@Override
	public IAbstractValueBuilder newBuilder(SerializationSpec treeSpec, INodeAttributes attributes) {
		IAbstractValueBuilder builder;
		// A configured builder class takes precedence over the spec. Each call makes a fresh
		// instance through its no-argument constructor, and treeSpec and attributes are not passed
		// to it.
		if (builderClass != null) {
			try {
				builder = builderClass.newInstance();
			} catch (IllegalAccessException | InstantiationException e) {
				throw new IllegalStateException("Unable to instantiate builder class", e);
			}
		} else {
			// Only node specs use treeSpec and attributes, to resolve the builders of their
			// includes. Value specs need neither.
			if (spec instanceof ISerializedNodeSpec) {
				builder = SpecBasedNodeBuilder.createNodeBuilder((ISerializedNodeSpec) spec, treeSpec, attributes);
			} else if (spec instanceof ISerializedValueSpec) {
				builder = new SpecBasedValueBuilder((ISerializedValueSpec) spec);
			} else {
				throw new IllegalStateException("The type is not buildable");
			}
		}

		// validators stays null until the first addValidator, so a type without validators gets
		// the unwrapped builder.
		if (validators != null) {
			builder = ValidatingNodeBuilders.create(builder, validators);
		}

		return builder;
	}

	@Override
	public List<IValidator> getValidators() {
		// Returns null, not an empty list, when no validator was ever added.
		return validators;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSerializationSpec(ISerializedTypeSpec spec) {
		this.spec = spec;
	}

	public void setPresenter(ITypedPresenter presenter) {
		this.presenter = presenter;
	}

	public void setBuilderClass(Class<? extends IAbstractValueBuilder> builderClass) {
		this.builderClass = builderClass;
	}

	public void addValidator(IValidator validator) {
		if (validators == null) {
			validators = new ArrayList<>();
		}
		validators.add(validator);
	}
}
