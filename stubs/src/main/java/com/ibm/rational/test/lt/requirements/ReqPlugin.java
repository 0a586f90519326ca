/*
 * Stand-in for the host workbench's performance requirements plug-in: its strings.
 */
package com.ibm.rational.test.lt.requirements;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class ReqPlugin {
	private static final ReqPlugin INSTANCE = new ReqPlugin();
	private final ResourceBundle strings = ResourceBundle.getBundle("com.ibm.rational.test.lt.requirements.messages");

	public static ReqPlugin getDefault() {
		return INSTANCE;
	}

	public String getResourceString(String key, String[] args) {
		return NLS.bind(strings.getString(key), args);
	}
}
