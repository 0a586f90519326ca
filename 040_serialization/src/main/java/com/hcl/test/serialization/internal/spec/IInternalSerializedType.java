/*
 * Internal view of a serialized type: it exposes the type's serialization spec, presenter and
 * validators, and creates value builders from a SerializationSpec and node attributes.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.build.IAbstractValueBuilder;
import com.hcl.test.serialization.build.INodeAttributes;
import com.hcl.test.serialization.presentation.ITypedPresenter;
import com.hcl.test.serialization.spec.ISerializedType;

import java.util.List;

public interface IInternalSerializedType extends ISerializedType
{
	ISerializedTypeSpec getSerializationSpec();

	ITypedPresenter getPresenter();

	IAbstractValueBuilder newBuilder(SerializationSpec spec, INodeAttributes attrs);

	List<IValidator> getValidators();
}
