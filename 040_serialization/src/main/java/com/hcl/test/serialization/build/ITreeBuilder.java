/*
 * Creates object builders from a type name and attributes; the type field name defaults to
 * "__type".
 */
package com.hcl.test.serialization.build;

public interface ITreeBuilder extends IBuilder {
    public default String getTypeField() {
        return "__type";
    }

    public IAbstractValueBuilder createObject(String type, INodeAttributes attributes);
}
