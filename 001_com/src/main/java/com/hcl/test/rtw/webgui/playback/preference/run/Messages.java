/*
 * Holds the localized strings for the run wizard's web UI playback options. Eclipse NLS fills them
 * from the messages bundle when the class is loaded.
 */
package com.hcl.test.rtw.webgui.playback.preference.run;

import org.eclipse.osgi.util.NLS;

/**
 * Keys for web UI playback preference in Test Run wizard
 */
@SuppressWarnings("javadoc")
public class Messages extends NLS{
	
	/**
	 * The bundle name.
	 */
	private static final String BUNDLE_NAME = "com.hcl.test.rtw.webgui.playback.preference.run.messages"; //$NON-NLS-1$

	/**
	 * Each public static field is filled from the bundle entry whose key matches its name, so
	 * renaming a field needs the same change to the key in the properties file.
	 */
	public static String PLAYBACK_PREFERENCE_LINK;
	public static String PLAYBACK_PREFERENCE_RUN_COLLECT_PAGE_DATA;
	public static String PLAYBACK_PREFERENCE_RUN_COLLECT_PAGE_DATA_DESCRIPTION;
	public static String PLAYBACK_PREFERENCE_AUTOMATIC_UPDATE_PAGE_DATA;	
	public static String PLAYBACK_PREFERENCE_AUTOMATIC_UPDATE_PAGE_DATA_DESCRIPTION;	
	public static String CLEAR_BROWSER_DATA_PREFERENCE_OPTIONS_GROUP;
	public static String CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_CACHE;
	public static String CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_CACHE_DESCRIPTION;
	public static String CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_HISTORY;
	public static String CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_HISTORY_DESCRIPTION;	
	public static String WEBUI_RUN_OPTION_TITLE;
	public static String WEBUI_RUN_OPTION_TITLE_DESCRIPTION;
	

	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor
	 */
	private Messages() {
	}

}
