/*
 * List-as-map member whose nested builder is required, not defaulted to null.
 */
package com.hcl.test.serialization.build;

public interface INodeDelegateChildListAsMap extends INodeChildListAsMap, IDelegateMember {
    @Override
    public IBuilder getBuilder();

}
