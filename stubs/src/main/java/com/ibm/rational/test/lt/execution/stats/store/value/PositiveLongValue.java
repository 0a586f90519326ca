/*
 * Stand-in for the host workbench's non-negative numeric statistics value.
 */
package com.ibm.rational.test.lt.execution.stats.store.value;

public class PositiveLongValue implements Value {
	private final long value;

	public PositiveLongValue(long value) {
		if (value < 0) {
			throw new IllegalArgumentException(String.valueOf(value));
		}
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
