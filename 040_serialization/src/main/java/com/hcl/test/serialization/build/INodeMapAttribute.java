/*
 * Attribute holding string key/value entries; any entry may be rejected as invalid, and setNotNull
 * is a no-op by default.
 */
package com.hcl.test.serialization.build;

import com.hcl.test.serialization.InvalidContentException;

public interface INodeMapAttribute extends INodeCollectionMember, INullableAttribute {

    void addEntry(String key, String value) throws InvalidContentException;

    @Override
    default void setNotNull() throws InvalidContentException {
    }
}
