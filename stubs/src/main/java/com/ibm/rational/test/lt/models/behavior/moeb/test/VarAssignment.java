/*
 * Stand-in for the host's UI test model: a step that assigns a value to a variable.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.test;

public class VarAssignment extends TestStep {

	private Object cbValue;

	public VarAssignment(String id) {
		super(id);
	}

	public Object getCBValue() {
		return cbValue;
	}

	public void setCBValue(Object cbValue) {
		this.cbValue = cbValue;
	}
}
