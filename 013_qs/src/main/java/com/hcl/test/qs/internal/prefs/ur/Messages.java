/*
 * Holds the user-visible strings for the reporting preferences as public static fields, which the
 * static block fills once from the named bundle, with each field taking the value stored under its
 * own name.
 */
package com.hcl.test.qs.internal.prefs.ur;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.hcl.test.qs.internal.prefs.ur.messages"; //$NON-NLS-1$

	public static String UR_PREF_IGNORE_INFORMATION;
	public static String UR_PREF_IGNORE_VALIDATION;
	public static String UR_PREF_NO_SERVICE;
	public static String UR_PREF_PROJECT;
	public static String UR_PREF_PROJECT_CREATE_ERR;

	public static String AUTO_PUBLISH;

	public static String CLEAR_HISTORY_MESSAGE;
	public static String CLEAR_HISTORY_TITLE;
	public static String CLEAR_SERVER_HISTORY;
	public static String REPORTS_LABEL;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
