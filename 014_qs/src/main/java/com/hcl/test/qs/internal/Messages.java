/*
 * Holds the localized message strings for this package: when the class is first loaded, the static
 * block has NLS fill each public static String field from the properties bundle named by
 * BUNDLE_NAME.
 */
package com.hcl.test.qs.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name resolved through the class loader, so the messages properties file must sit in
	 * this package; NLS picks any locale-specific variant.
	 */
	private static final String BUNDLE_NAME = "com.hcl.test.qs.internal.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a bundle key exactly; renaming a field without renaming its key
	 * leaves that message unresolved.
	 */
	public static String CMD_LINE_ABSENT_PROJECT;
	public static String CMD_LINE_ABSENT_PROJECT_IN_TEAM_SPACE_NAME;
	public static String CMD_LINE_ABSENT_PROJECT_IN_TEAM_SPACE_SLUG;
	public static String CMD_LINE_ABSENT_PROJECT_IN_TEAM_SPACE_NAME_AND_SLUG;
	public static String CMD_LINE_PROJECT_NAME_AMBIGUOUS;
	public static String CMD_LINE_ABSENT_DEFAULT_PROJECT;
	public static String CMD_LINE_CANNOT_CREATE_PROJECT;
	public static String CMD_LINE_CANNOT_CREATE_DEFAULT_PROJECT;
	public static String CMD_LINE_INVALID_URL;
	public static String KDB_SERVICE_UNAVAILABLE;
	public static String QS_CHECK_TASK;
	public static String QS_SERVICE_UNAVAILABLE_WITH_PORT;
	public static String QS_SERVICE_UNAVAILABLE_NO_PORT;
	public static String QS_VERSION_TOO_HIGH;
	public static String QS_VERSION_TOO_LOW;
	public static String RM_CHECK_TASK;
	public static String RM_SERVICE_UNAVAILABLE;
	public static String TCP_CONNECT_FAIL_NO_PORT;
	public static String TCP_CONNECT_FAIL_WITH_PORT;
	public static String TCP_CONTACT;
	public static String TCP_INTERNAL;
	public static String TCP_MISSING_HOST;
	public static String TCP_MISSING_PORT;
	public static String TCP_SSL_ERROR;
	public static String TCP_OTHER;
	public static String TCP_TIMEOUT;
	public static String TCP_UNKN_HOST;
	public static String TCP_URL_INVALID;
	public static String TCP_URL_TIP;
	public static String TCP_WAIT;
	public static String UM_CHECK_TASK;
	public static String UM_CONNECT_REFUSED;
	public static String UR_CHECK_TASK;
	public static String UR_PROJECTS_TASK;
	public static String UR_SERVICE_UNAVAILABLE;
	public static String UR_SERVICE_UNREACHABLE;
	public static String NO_PROJECTS;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is only used through its static fields.
	 */
	private Messages() {
	}
}
