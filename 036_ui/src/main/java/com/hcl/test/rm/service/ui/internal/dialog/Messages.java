/*
 * Holds the localized strings for the source wizard and the time selection dialog. At class load,
 * NLS fills each public static field with the value whose key in the messages bundle matches the
 * field name. Renaming a field therefore requires renaming its key in the bundle as well.
 */
package com.hcl.test.rm.service.ui.internal.dialog;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle, given in the same dotted form as a resource bundle name.
	 */
	private static final String BUNDLE_NAME = "com.hcl.test.rm.service.ui.internal.dialog.messages"; //$NON-NLS-1$

	public static String AddSourcesWizard_WIZARD_TITLE;
	
	public static String AddSourcesWizardPage_PAGE_DESC;

	public static String AddSourcesWizardPage_PAGE_TITLE;
	
	public static String AddSourcesWizardPage_SERVER_ACCESS_ERROR_MSG;
	
	public static String AddSourcesWizardPage_NO_SERVER_ERROR_MSG;

	public static String ManageSourcesWizardPage_Configure_Server_Preferences_Link_Message;

	public static String ManageSourcesWizardPage_Counters_Label;
	
	public static String ManageSourcesWizardPage_No_Counters_Message;

	public static String ManageSourcesWizardPage_Properties_Label;
	
	public static String ManageSourcesWizardPage_Refresh_Sources;
	
	public static String ManageSourcesWizardPage_Refresh_Sources_Tooltip;
	
	public static String ManageSourcesWizardPage_Remove_Requirements_Warning_Message;
	
	public static String ManageSourcesWizardPage_Source_Added_Message;
	
	public static String ManageSourcesWizardPage_Source_Available_Message;
	
	public static String ManageSourcesWizardPage_Source_Details_Group_Title;

	public static String ManageSourcesWizardPage_Source_Observed_Message;

	public static String TimeSelectionDialog_Dialog_Title;

	public static String TimeSelectionDialog_Shell_Title;

	public static String TimeSelectionDialog_Invalid_Time_Error;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class serves only as a holder of static fields.
	 */
	private Messages() {
	}
}
