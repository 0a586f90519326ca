package com.hcl.test.qs.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Fields are filled from the messages bundle when the class loads. Each public static String field
 * name must match a key in that bundle, so renaming a field means renaming its key too.
 */
public class Messages extends NLS {

	/**
	 * This is the bundle base name, a literal string. It does not follow a package rename and must
	 * be changed by hand.
	 */
	private static final String BUNDLE_NAME = "com.hcl.test.qs.internal.messages"; //$NON-NLS-1$						

	// Command line specific validation
	public static String CMD_LINE_ABSENT_PROJECT;
	public static String CMD_LINE_ABSENT_DEFAULT_PROJECT;
	public static String CMD_LINE_CANNOT_CREATE_PROJECT;
	public static String CMD_LINE_CANNOT_CREATE_DEFAULT_PROJECT;
	public static String CMD_LINE_INVALID_URL;

	// KDB service specific validation
	public static String KDB_SERVICE_UNAVAILABLE;

	// QS service specific validation
	public static String QS_CHECK_TASK;
	public static String QS_SERVICE_UNAVAILABLE_WITH_PORT;
	public static String QS_SERVICE_UNAVAILABLE_NO_PORT;
	public static String QS_VERSION_TOO_HIGH;
	public static String QS_VERSION_TOO_LOW;

	// Results manager service specific validation
	public static String RM_CHECK_TASK;
	public static String RM_SERVICE_UNAVAILABLE;

	// TCP socket connect failure
	public static String TCP_CONNECT_FAIL_NO_PORT;
	public static String TCP_CONNECT_FAIL_WITH_PORT;
	// Error message formats
	public static String TCP_CONTACT;
	public static String TCP_INTERNAL;
	public static String TCP_MISSING_HOST;
	public static String TCP_MISSING_PORT;
	public static String TCP_OTHER;
	public static String TCP_TIMEOUT;
	public static String TCP_UNKN_HOST;
	public static String TCP_URL_INVALID;
	// TIP
	public static String TCP_URL_TIP;
	// Unable to confirm usability
	public static String TCP_WAIT;

	// UM service specific validation
	public static String UM_CHECK_TASK;
	public static String UM_CONNECT_REFUSED;

	// UR service specific validation
	public static String UR_CHECK_TASK;
	public static String UR_PROJECTS_TASK;
	public static String UR_SERVICE_UNAVAILABLE;
	public static String UR_SERVICE_UNREACHABLE;

	// No projects specific vaidation
	public static String NO_PROJECTS;

	// Make private so that Messages can't be instantiated
	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
