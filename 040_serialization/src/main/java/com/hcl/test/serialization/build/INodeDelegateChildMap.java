/*
 * Child map whose nested builder is required rather than defaulted to null.
 */
package com.hcl.test.serialization.build;

public interface INodeDelegateChildMap extends INodeChildMap, IDelegateMember {
    @Override
    public IBuilder getBuilder();

}
