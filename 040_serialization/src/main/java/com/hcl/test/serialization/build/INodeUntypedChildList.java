/*
 * Child list that must report an implicit type, replacing the null default.
 */
package com.hcl.test.serialization.build;

public interface INodeUntypedChildList extends INodeChildList, INodeUntypedMember {
    @Override
    public String getImplicitType();
}
