package com.hcl.test.serialization.build;

/**
 * Class responsible to build serialized objects.
 */
public interface IBuilder {
}
