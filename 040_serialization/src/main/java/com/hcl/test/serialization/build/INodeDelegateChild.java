/*
 * Single child whose nested builder is required, replacing the null default.
 */
package com.hcl.test.serialization.build;

public interface INodeDelegateChild extends INodeChild, IDelegateMember {
    @Override
    public IBuilder getBuilder();

}
