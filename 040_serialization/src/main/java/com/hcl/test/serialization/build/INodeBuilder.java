/*
 * Node builder with two shared no-op members, one single and one list attribute, whose setters
 * discard every value passed to them.
 */
package com.hcl.test.serialization.build;

public interface INodeBuilder extends IAbstractNodeBuilder {
    public final static INodeAttribute IGNORE_ATTRIBUTE = new INodeAttribute() {
        @Override
        public void setValue(String value) {
        }
    };
    public final static INodeListAttribute IGNORE_LIST_ATTRIBUTE = new INodeListAttribute() {
        @Override
        public void addValue(String value) {
        }
    };
}
