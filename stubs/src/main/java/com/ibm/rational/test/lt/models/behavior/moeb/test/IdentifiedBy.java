/*
 * Stand-in for the host's UI test model: the property that identifies a step's target element.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.test;

public class IdentifiedBy {

	private final String identifier;

	public IdentifiedBy(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
