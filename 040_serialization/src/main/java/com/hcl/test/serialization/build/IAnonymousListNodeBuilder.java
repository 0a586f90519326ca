/*
 * Node builder whose named members are narrowed to attributes, plus one unnamed child list.
 */
package com.hcl.test.serialization.build;

public interface IAnonymousListNodeBuilder extends IAbstractNodeBuilder {
    public INodeChildList createAnonymousListMember();

    @Override
    public INodeAttribute createMember(String name);
}
