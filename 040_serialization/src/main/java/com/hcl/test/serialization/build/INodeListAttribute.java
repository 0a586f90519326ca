/*
 * List attribute filled one string at a time; marking it non-null does nothing by default.
 */
package com.hcl.test.serialization.build;

import com.hcl.test.serialization.InvalidContentException;

public interface INodeListAttribute extends INodeCollectionMember, INullableAttribute {
    void addValue(String value) throws InvalidContentException;

    @Override
    default void setNotNull() throws InvalidContentException {
    }

}
