/*
 * Member spec for an included node, giving its type name, an optional custom builder and the child
 * setter for a target object.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.build.INodeChild;

public interface ISerializedIncludeSpec extends ISerializedMemberSpec {
	public String getType();
	public IBuilder getCustomBuilder();
	public INodeChild getSetter(Object object);
}
