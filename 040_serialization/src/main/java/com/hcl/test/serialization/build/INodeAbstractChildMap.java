/*
 * Map-shaped member filled one key/value entry at a time, where any entry may be rejected as
 * invalid; the defaults return null for the nested builder and the implicit type.
 */
package com.hcl.test.serialization.build;

import com.hcl.test.serialization.InvalidContentException;

public interface INodeAbstractChildMap extends INodeCollectionMember, IDelegateMember {
    public void addEntry(String key, Object value) throws InvalidContentException;

    @Override
    default IBuilder getBuilder() {
        return null;
    }

    default String getImplicitType() {
        return null;
    }

    /**
     * Marking a map non-null is a no-op by default.
     */
    @Override
    default void setNotNull() throws InvalidContentException {
    }
}
