/*
 * Binds the usage-metrics preference strings to these public static fields through Eclipse NLS,
 * which fills each field at class load from the key of the same name in this package's messages
 * bundle.
 */
package com.hcl.test.qs.internal.prefs.um;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.hcl.test.qs.internal.prefs.um.messages"; //$NON-NLS-1$

	public static String KAIROSDB_PREF_DISABLED;
	public static String KAIROSDB_PREF_EXAMPLE;
	public static String KAIROSDB_PREF_IGNORE_INFORMATION;
	public static String KAIROSDB_PREF_IGNORE_VALIDATION;
	public static String KAIROSDB_PREF_URL;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
