/*
 * Child list whose nested builder is required, replacing the null default.
 */
package com.hcl.test.serialization.build;

public interface INodeDelegateChildList extends INodeChildList, IDelegateMember {
    @Override
    public IBuilder getBuilder();

}
