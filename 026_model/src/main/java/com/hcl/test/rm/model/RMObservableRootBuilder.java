/*
 * Container builder with no parent, so the root's id is its sanitized name.
 */
package com.hcl.test.rm.model;

public class RMObservableRootBuilder extends RMObservableContainerBuilder {
	public RMObservableRootBuilder() {
		super(null);
	}
}
