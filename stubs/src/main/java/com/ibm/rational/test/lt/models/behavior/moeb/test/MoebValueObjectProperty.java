/*
 * Stand-in for the host's UI test model: a value read from a property of the target element.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.test;

public class MoebValueObjectProperty {

	private final String propertyID;

	public MoebValueObjectProperty(String propertyID) {
		this.propertyID = propertyID;
	}

	public String getPropertyID() {
		return propertyID;
	}
}
