package com.hcl.test.serialization.build;

import com.hcl.test.serialization.InvalidContentException;

/**
 * Members of this type can be either null or an empty collection.
 */
public interface INodeCollectionMember extends INodeMember, INullableAttribute {
    /**
     * A completion hook. The default does nothing, so overriding it is optional.
     */
    public default void complete() throws InvalidContentException {
    };
}
