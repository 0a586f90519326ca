/*
 * List-as-map member that must report an implicit type rather than null.
 */
package com.hcl.test.serialization.build;

public interface INodeUntypedChildListAsMap extends INodeChildListAsMap, INodeUntypedMember {
    @Override
    public String getImplicitType();

}
