/*
 * Stand-in for the host's execution plug-in: its preference store, kept in memory.
 */
package com.ibm.rational.test.lt.execution.plugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public class LTExecutionPlugin {

	private static final LTExecutionPlugin INSTANCE = new LTExecutionPlugin();

	private final IPreferenceStore store = new PreferenceStore();

	public static LTExecutionPlugin getInstance() {
		return INSTANCE;
	}

	public IPreferenceStore getPreferenceStore() {
		return store;
	}
}
