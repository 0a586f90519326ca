/*
 * Single child that must report an implicit type instead of the null default.
 */
package com.hcl.test.serialization.build;

public interface INodeUntypedChild extends INodeChild, INodeUntypedMember {
    @Override
    public String getImplicitType();
}
