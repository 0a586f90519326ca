/*
 * Holds the localized task messages used when a server request's status is checked. The static
 * block has NLS fill each public static String field from the bundle named by BUNDLE_NAME,
 * matching bundle keys to field names.
 */
package com.hcl.test.qs.internal.rms;

import org.eclipse.osgi.util.NLS;

/**
 * Internationalized messages for this plug-in.
 *
 */
@SuppressWarnings("nls")
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.hcl.test.qs.internal.rms.messages"; //$NON-NLS-1$

	public static String RMS_ALL_DC_TASK_MSG;

	public static String RMS_ALL_SOURCES_TASK_MSG;

	public static String RMS_OBSERVATIONS_OF_SOURCE_TASK_MSG;
	
	public static String RMS_TAGS_TASK_MSG;

	public static String RMS_SOURCE_TASK_MSG;

	public static String RMS_SOURCES_OF_DC_TASK_MSG;
	
	public static String RMS_SOURCES_WITH_TAGS_TASK_MSG;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; its fields are only read statically.
	 */
	private Messages() {
	}
}
