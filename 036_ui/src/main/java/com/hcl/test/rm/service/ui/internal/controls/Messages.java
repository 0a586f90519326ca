/*
 * Holds localized strings as public static fields for the controls in this package. The static
 * initializer binds the properties bundle named by BUNDLE_NAME to these fields by matching each
 * key to a field name. Every field therefore needs a key of exactly the same name in that bundle,
 * and renaming a field without renaming its key leaves the field without its translated text.
 */
package com.hcl.test.rm.service.ui.internal.controls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Fully qualified base name of the properties file, looked up through the class loader, so it
	 * must follow the package path and the bundle's file name.
	 */
	private static final String BUNDLE_NAME = "com.hcl.test.rm.service.ui.internal.controls.messages"; //$NON-NLS-1$

	/**
	 * Private constructor: the class is only a holder of static fields and is never instantiated.
	 */
	private Messages() {
	}

	public static String RMServiceDataSourcesControl_ModifyButton;
	public static String RMServiceDataSourcesControl_Polling_Label;
	public static String RMServiceDataSourcesControl_Polling_Time_Description;
	public static String RMServiceDataSourcesControl_PollingTimeColName;
	public static String RMServiceDataSourcesControl_TitleColName;
	public static String RMServiceDataSourcesControl_timeout_Label;
	public static String RMServiceDataSourcesControl_Timeout_Time_Description;
	public static String RMServiceDataSourcesControl_TimeOutColName;

	public static String RMServiceDataSourcesControl_Remove_Sources_With_Requirements_Plural_Warning_Message;
	public static String RMServiceDataSourcesControl_Remove_Sources_With_Requirements_Question_Message;
	public static String RMServiceDataSourcesControl_Remove_Sources_With_Requirements_Singular_Warning_Message;
	public static String RMServiceDataSourcesControl_Remove_Sources_With_Requirements_Title;

	public static String RMServiceDataSourcesControl_RMS_Homepage_Link_Message;
	public static String RMServiceDataSourcesControl_RMS_Unset_Pref_Link_Message;
	
	public static String RMServiceDataSourcesControl_Following_Sources_Lbl;
	public static String RMServiceDataSourcesControl_Following_Labels_Lbl;
	
	public static String RMServiceDataSourcesControl_TskAddButton;
	public static String RMServiceDataSourcesControl_TskEditButton;
	public static String RMServiceDataSourcesControl_TskRemoveButton;
	public static String RMServiceDataSourcesControl_TskPollingTimeLbl;
	
	public static String RMServiceDataSourcesControl_EmptyLabelWarning;
	public static String RMServiceDataSourcesControl_DuplicateLabelWarning;
	public static String RMServiceDataSourcesControl_AddLabelTitle;
	public static String RMServiceDataSourcesControl_EnterLabelLbl;
	public static String RMServiceDataSourcesControl_EditLabelTitle;
	public static String RMServiceDataSourcesControl_ModifyLabelLbl;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
