/*
 * Member that reports an implicit type name for its content.
 */
package com.hcl.test.serialization.build;

public interface INodeUntypedMember extends INodeMember {
    public String getImplicitType();
}
