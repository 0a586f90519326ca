/*
 * Content spec that also supplies a content presenter; value specs hold one of these.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.internal.spec.presenter.IContentPresenter;

public interface ISerializedValuableContentSpec extends ISerializedContentSpec {
	public IContentPresenter getContentPresenter();
}
