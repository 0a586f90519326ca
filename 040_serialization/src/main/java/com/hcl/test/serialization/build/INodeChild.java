/*
 * Member that takes one object value, which may be rejected; by default it has no nested builder
 * and no implicit type, both returning null.
 */
package com.hcl.test.serialization.build;

import com.hcl.test.serialization.InvalidContentException;

public interface INodeChild extends IDelegateMember {
    public void setValue(Object value) throws InvalidContentException;

    @Override
    default IBuilder getBuilder() {
        return null;
    }

    default String getImplicitType() {
        return null;
    }
}
