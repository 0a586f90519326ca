/*
 * Value builder that hands out one member per named field, then returns the built object.
 */
package com.hcl.test.serialization.build;

public interface IAbstractNodeBuilder extends IAbstractValueBuilder {
    public INodeMember createMember(String name);
}
