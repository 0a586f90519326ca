/*
 * Stand-in for the host workbench's time unit enum; the values follow the order the editors'
 * unit combos use (milliseconds, seconds, minutes, hours).
 */
package com.ibm.rational.test.common.models.behavior;

import org.eclipse.emf.common.util.Enumerator;

public enum CBTimeUnit implements Enumerator {
	MILLISECONDS(0, "MILLISECONDS", 1L), SECONDS(1, "SECONDS", 1000L), MINUTES(2, "MINUTES", 60000L), HOURS(3,
			"HOURS", 3600000L);

	private final int value;
	private final String literal;
	private final long milliseconds;

	private CBTimeUnit(int value, String literal, long milliseconds) {
		this.value = value;
		this.literal = literal;
		this.milliseconds = milliseconds;
	}

	public static CBTimeUnit get(int value) {
		for (CBTimeUnit unit : values()) {
			if (unit.value == value) {
				return unit;
			}
		}
		return null;
	}

	public static CBTimeUnit get(String literal) {
		for (CBTimeUnit unit : values()) {
			if (unit.literal.equals(literal)) {
				return unit;
			}
		}
		return null;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public String getName() {
		return literal;
	}

	@Override
	public String getLiteral() {
		return literal;
	}

	/** The number of milliseconds in one of this unit. */
	public long toMilliseconds(long duration) {
		return duration * milliseconds;
	}
}
