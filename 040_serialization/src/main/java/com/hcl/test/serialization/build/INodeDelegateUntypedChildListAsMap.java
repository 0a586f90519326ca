/*
 * List-as-map member that must supply both an implicit type and a nested builder.
 */
package com.hcl.test.serialization.build;

public interface INodeDelegateUntypedChildListAsMap extends INodeChildListAsMap, INodeUntypedMember, IDelegateMember {
    @Override
    public String getImplicitType();

    @Override
    public IBuilder getBuilder();
}
