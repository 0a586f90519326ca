/*
 * List member filled one object at a time; the default nested builder and implicit type are both
 * null.
 */
package com.hcl.test.serialization.build;

import com.hcl.test.serialization.InvalidContentException;

public interface INodeChildList extends INodeCollectionMember, IDelegateMember {
    public void addValue(Object value) throws InvalidContentException;

    @Override
    default IBuilder getBuilder() {
        return null;
    }

    default String getImplicitType() {
        return null;
    }

    /**
     * Marking a list non-null is a no-op by default.
     */
    @Override
    default void setNotNull() throws InvalidContentException {
    }
}
