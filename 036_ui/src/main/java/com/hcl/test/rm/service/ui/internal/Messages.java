/*
 * Fills the static String fields from the messages bundle when the class is first initialized,
 * matching each field name to a bundle key.
 */
package com.hcl.test.rm.service.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.hcl.test.rm.service.ui.internal.messages"; //$NON-NLS-1$
	public static String RMServiceOptionsHandler_Options_Enabler_Label;
	public static String RMServiceOptionsHandler_Ignore_Invalid_Label;
	public static String RMSOptionsErrorChecker_RMS_Prefs_Unset_Error_Message;
	public static String RMSOptionsErrorChecker_RMS_Sources_References_Deprecated;
	public static String RMSOptionsErrorChecker_Source_No_Longer_Exists_Warning;
	public static String RMSOptionsErrorChecker_RMS_No_Sources_Added;
	public static String RMSOptionsErrorChecker_RMS_No_Tags_Defined;
	public static String RMServiceOptionsHandler_TskOverridenSettingsLbl;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; it only carries static fields.
	 */
	private Messages() {}
}
