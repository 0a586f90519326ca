/*
 * Builds objects for value specs. The instance is created eagerly from the spec. createContent
 * returns the spec content's setter bound to that instance, so written content lands in the object
 * that getObject returns.
 */
package com.hcl.test.serialization.internal.spec.builder;

import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.build.INodeMember;
import com.hcl.test.serialization.build.IValueBuilder;
import com.hcl.test.serialization.internal.spec.ISerializedValuableContentSpec;
import com.hcl.test.serialization.internal.spec.ISerializedValueSpec;
import com.hcl.test.serialization.presentation.PresentationException;

public class SpecBasedValueBuilder implements IValueBuilder {

	private final ISerializedValuableContentSpec content;
	private final Object object;

	public SpecBasedValueBuilder(ISerializedValueSpec spec) {
		this.content = spec.content();
		try {
			this.object = spec.createInstance();
		} catch (Exception e) {
			// Any failure to create the instance surfaces as PresentationException.
			throw new PresentationException(e);
		}
	}

	@Override
	public Object getObject() throws InvalidContentException {
		return object;
	}

	@Override
	public INodeMember createContent() {
		return content.getSetter(object);
	}
}
