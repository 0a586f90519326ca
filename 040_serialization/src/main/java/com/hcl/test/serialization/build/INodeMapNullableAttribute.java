/*
 * Map attribute that must implement setNotNull itself rather than inherit the no-op.
 */
package com.hcl.test.serialization.build;

import com.hcl.test.serialization.InvalidContentException;

public interface INodeMapNullableAttribute extends INodeMapAttribute, INullableAttribute {
    @Override
    void setNotNull() throws InvalidContentException;
}
