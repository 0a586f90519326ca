/*
 * Rebuilds one element from a map entry's string key and its content, as used when a list is
 * serialized as a map.
 */
package com.hcl.test.serialization.spec;

import com.hcl.test.serialization.InvalidContentException;

public interface IMapEntryParser<S> {
   S parse(String key, Object content) throws InvalidContentException;
}
