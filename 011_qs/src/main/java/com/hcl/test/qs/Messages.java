/*
 * Binds keys of the messages resource bundle to the matching public static String fields once,
 * when the class loads.
 */
package com.hcl.test.qs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.hcl.test.qs.messages"; //$NON-NLS-1$
	/**
	 * Names the environment variable that is checked for an offline token before secure storage.
	 */
	public static String QSINTEGRATION_OFFLINE_TOKEN_ENVVAR;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
