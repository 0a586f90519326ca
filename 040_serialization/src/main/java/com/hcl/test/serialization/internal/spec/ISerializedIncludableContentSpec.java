/*
 * Content spec for a member that can be included in a node; it narrows the type to a string name
 * and the setter to a node child, and adds a custom builder and an include presenter.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.build.INodeChild;
import com.hcl.test.serialization.internal.spec.presenter.IMemberPresenter;

public interface ISerializedIncludableContentSpec extends ISerializedContentSpec {
	@Override
	public String getType();
	public IBuilder getCustomBuilder();
	public IMemberPresenter getIncludePresenter();
	@Override
	public INodeChild getSetter(Object object);
}
