/*
 * Loads the preference UI strings from this package's messages bundle. NLS fills each public
 * static field from the key of the same name when the class is first used.
 */
package com.hcl.test.qs.internal.prefs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.hcl.test.qs.internal.prefs.messages"; //$NON-NLS-1$

	public static String TCP_PREF_SUCCESS;
	public static String TCP_PREF_TEST;
	public static String SERV_USE_DEFAULT;
	public static String SERVER_INVALID_URL;
	public static String SERVER_NEED_VALIDATION;
	public static String SERVER_VALIDATION_SUCCESS;
	public static String OT_STORAGE_FAILED;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
