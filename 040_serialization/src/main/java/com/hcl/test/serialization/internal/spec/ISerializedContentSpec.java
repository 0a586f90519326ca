/*
 * Describes how one serialized member is read and written: its accessor, presenters, kind, type
 * and setter, where presentability and buildability follow from whether the accessor has a getter
 * or a setter.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.build.INodeMember;
import com.hcl.test.serialization.internal.spec.presenter.IMemberPresenter;

public interface ISerializedContentSpec {
	public Accessors.AbstractAccessor getAccessor();
	public IMemberPresenter getMemberPresenter(String name);
	public boolean isComplex();
	public AttributeKind getKind();
	public Object getType();
	public INodeMember getSetter(Object object);
	
	public default boolean isPresentable() {
		return getAccessor().hasGetter();
	}
	
	public default boolean isBuildable() {
		return getAccessor().hasSetter();
	}
}
