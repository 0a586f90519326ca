/*
 * Exposes the localized strings for the offline-token management dialog as public static fields;
 * Eclipse NLS fills each field at class load from the key of the same name in this package's
 * messages bundle.
 */
package com.hcl.test.qs.internal.prefs.tokens;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.hcl.test.qs.internal.prefs.tokens.messages"; //$NON-NLS-1$

	public static String QS_MANAGE_OFFLINE_TOKENS_DIALOG_TITLE;
	public static String QS_MANAGE_OFFLINE_TOKENS_TITLE;
	public static String QS_REMOVE_TOKEN_EXPLANATION;
	public static String QS_REMOVE_TOKEN_URL_HEADER_LABEL;
	public static String QS_REMOVE_TOKEN_SELECT_SERVER;
	public static String QS_REMOVE_TOKEN_BUTTON;
	public static String QS_MANAGE_OFFLINE_TOKENS_CLOSE;
	public static String QS_REMOVE_ALL_TOKEN_BUTTON;
	public static String QS_REMOVE_TOKEN_NOTE_LABEL;
	public static String QS_REMOVE_TOKEN_NOTE_CONTENT_LABEL;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, since the class only holds static fields.
	 */
	private Messages() {}
}
