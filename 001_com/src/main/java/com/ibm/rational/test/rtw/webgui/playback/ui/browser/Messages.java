/*
 * Holds localized browser names and UI message strings. The static initializer calls
 * NLS.initializeMessages, which fills each public static String field from the bundle entry of the
 * same name. Field names must match bundle keys exactly, because a renamed field no longer
 * receives its text.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rational.test.rtw.webgui.playback.ui.browser.messages"; //$NON-NLS-1$

	public static String ChromeBrowserName;
	public static String ChromeAndroidBrowserName;
	public static String FirefoxBrowserName;
	public static String IE64BrowserName;
	public static String IEBrowserName;
	public static String OperaBrowserName;
	public static String SafariBrowserName;
	public static String SafariIOSBrowserName;
    public static String EdgeBrowserName;//$NON-NLS-1$
    public static String PhantomJSBrowserName;//$NON-NLS-1$

	public static String BrowserVersionSupport;
	public static String IEProtectedModeSetting;
	public static String IEBfCacheRegistrySetting;
	public static String Local;
	public static String EdgeDriverNotFound; //$NON-NLS-1$
	public static String BrowserMismatchErrorLabelPre;//$NON-NLS-1$
	public static String BrowserMismatchErrorLink; //$NON-NLS-1$
	public static String BrowserMismatchErrorLabelPost; //$NON-NLS-1$

	public static String OperaInstalledDirWarning; //$NON-NLS-1$
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * A private constructor, since the class is used only through its static fields.
	 */
	private Messages() {
	}
}
