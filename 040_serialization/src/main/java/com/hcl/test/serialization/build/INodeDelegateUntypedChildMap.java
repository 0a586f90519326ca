/*
 * Child map that must supply both a nested builder and an implicit type.
 */
package com.hcl.test.serialization.build;

public interface INodeDelegateUntypedChildMap extends INodeChildMap, INodeUntypedMember, IDelegateMember {
    @Override
    public IBuilder getBuilder();

    @Override
    public String getImplicitType();
}
