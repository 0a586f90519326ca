/*
 * Read-only lookup of attribute values by name.
 */
package com.hcl.test.serialization.build;

public interface INodeAttributes {
    public String getValue(String name);
}
