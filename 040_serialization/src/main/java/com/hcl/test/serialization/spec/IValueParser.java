/*
 * Turns one string from a representation back into a typed value, reporting bad input as
 * InvalidContentException.
 */
package com.hcl.test.serialization.spec;

import com.hcl.test.serialization.InvalidContentException;

public interface IValueParser<S> {
   S parse(String content) throws InvalidContentException;
}
