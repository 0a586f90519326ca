package com.hcl.test.qs.internal.prefs.util;

/**
 * Reads and writes one preference value for a selector.
 */
public interface IPreferenceAccessor {

	/** The current value, empty when unset. */
	String getValue();

	/** Stores the value; null restores the default. */
	void commit(String value);

	/** The default value. */
	String getDefault();
}
