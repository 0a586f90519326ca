/*
 * Stand-in for the host workbench's text statistics value.
 */
package com.ibm.rational.test.lt.execution.stats.store.value;

public class TextValue implements Value {
	private final String text;

	public TextValue(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
