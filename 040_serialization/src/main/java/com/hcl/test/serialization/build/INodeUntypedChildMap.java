/*
 * Child map that must report an implicit type rather than the default null.
 */
package com.hcl.test.serialization.build;

public interface INodeUntypedChildMap extends INodeChildMap, INodeUntypedMember {
    @Override
    public String getImplicitType();
}
