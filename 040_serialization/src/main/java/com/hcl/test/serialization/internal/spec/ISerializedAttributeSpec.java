/*
 * Member spec for a named attribute, exposing its kind, type, description and a setter obtained
 * for a given object.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.build.INodeMember;

public interface ISerializedAttributeSpec extends ISerializedMemberSpec
{
	INodeMember getSetter(Object ins);

	AttributeKind getKind();

	String getName();

	Object getType();

	String getDescription();
}
