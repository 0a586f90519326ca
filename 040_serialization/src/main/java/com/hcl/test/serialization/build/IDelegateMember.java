/*
 * Member that may hand back a nested builder for its own content.
 */
package com.hcl.test.serialization.build;

public interface IDelegateMember extends INodeMember {
    public IBuilder getBuilder();
}
