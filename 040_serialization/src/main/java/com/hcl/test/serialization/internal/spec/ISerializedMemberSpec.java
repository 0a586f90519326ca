/*
 * Common view of a serialized member: the presenter used to show it.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.internal.spec.presenter.IMemberPresenter;

public interface ISerializedMemberSpec {
	public IMemberPresenter getPresenter();
}
