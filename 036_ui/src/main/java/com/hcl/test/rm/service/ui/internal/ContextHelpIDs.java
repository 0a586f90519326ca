package com.hcl.test.rm.service.ui.internal;

/**
 *  A place to hold the context help IDs
 * 
 */
public class ContextHelpIDs {
	public static final String MANAGE_SOURCES_WIZARD = "com.hcl.test.rm.service.ui.wizard_manage_rms_sources"; //$NON-NLS-1$
	public static final String SET_TIME_WIZARD = "com.hcl.test.rm.service.ui.wizard_set_time"; //$NON-NLS-1$
	
	/**
	 * Attached to the sources control in RMServiceOptionsHandler as its context help.
	 */
	public static final String RMS_OPTIONS = "com.hcl.test.rm.service.ui.rms_options"; //$NON-NLS-1$

}
