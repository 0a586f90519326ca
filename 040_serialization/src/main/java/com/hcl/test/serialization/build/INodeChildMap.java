/*
 * Map-shaped child member with nothing beyond its parent contract.
 */
package com.hcl.test.serialization.build;

public interface INodeChildMap extends INodeAbstractChildMap {
}
