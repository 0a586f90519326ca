/*
 * Resolves type names against a SerializationSpec and asks the resolved type for a builder. It
 * also reports the field that carries the type name, taken from the spec or from the interface
 * default.
 */
package com.hcl.test.serialization.internal.spec.builder;

import com.hcl.test.serialization.build.IAbstractValueBuilder;
import com.hcl.test.serialization.build.INodeAttributes;
import com.hcl.test.serialization.build.ITreeBuilder;
import com.hcl.test.serialization.internal.spec.IInternalSerializedType;
import com.hcl.test.serialization.internal.spec.SerializationSpec;

public class SpecBasedTreeBuilder implements ITreeBuilder {
	private final SerializationSpec spec;
	private final String typeField;

	public SpecBasedTreeBuilder(SerializationSpec spec) {
		if (spec == null) {
			throw new NullPointerException();
		}
		this.spec = spec;
		// Computed once here. A spec without a type field falls back to the interface's default.
		this.typeField = spec.getTypeField() != null ? spec.getTypeField() : ITreeBuilder.super.getTypeField();
	}

	@Override
	public IAbstractValueBuilder createObject(String type, INodeAttributes attributes) {
		IInternalSerializedType serializedType = spec.getType(type);
		// An unknown type name yields null rather than an exception.
		if (serializedType == null) {
			return null;
		} else {
			return serializedType.newBuilder(spec, attributes);
		}
	}

	@Override
	public String getTypeField() {
		return typeField;
	}
}
