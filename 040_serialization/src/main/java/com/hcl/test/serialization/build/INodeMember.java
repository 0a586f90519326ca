package com.hcl.test.serialization.build;

/**
 * Every member having its data set and returned to the parent (if it has one) shall implement this
 */
public interface INodeMember {

}
