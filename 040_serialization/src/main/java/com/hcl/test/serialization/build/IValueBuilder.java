/*
 * Value builder fed through a single content member before getObject is called.
 */
package com.hcl.test.serialization.build;

public interface IValueBuilder extends IAbstractValueBuilder {
    public INodeMember createContent();
}
