/*
 * Something that can be marked non-null; the call may fail with InvalidContentException.
 */
package com.hcl.test.serialization.build;

import com.hcl.test.serialization.InvalidContentException;

public interface INullableAttribute {
    void setNotNull() throws InvalidContentException;

}
