/*
 * List attribute that must implement setNotNull itself instead of inheriting the no-op default.
 */
package com.hcl.test.serialization.build;

import com.hcl.test.serialization.InvalidContentException;

public interface INodeListNullableAttribute extends INodeListAttribute, INullableAttribute {

    @Override
    void setNotNull() throws InvalidContentException;
}
