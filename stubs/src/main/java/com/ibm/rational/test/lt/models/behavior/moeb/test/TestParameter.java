/*
 * Stand-in for the host's UI test model: a parameter of a step, with its type and value.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.test;

public class TestParameter {

	private final String type;
	private Object val;

	public TestParameter(String type, Object val) {
		this.type = type;
		this.val = val;
	}

	public String getType() {
		return type;
	}

	public Object getVal() {
		return val;
	}

	public void setVal(Object val) {
		this.val = val;
	}
}
