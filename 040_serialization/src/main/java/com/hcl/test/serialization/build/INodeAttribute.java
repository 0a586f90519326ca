/*
 * Member that takes a single string value, which may be rejected as invalid.
 */
package com.hcl.test.serialization.build;

import com.hcl.test.serialization.InvalidContentException;

public interface INodeAttribute extends INodeMember {
    public void setValue(String value) throws InvalidContentException;
}
