/*
 * Describes desktop Safari to the playback UI. Of the platform hooks, only the macOS bundle path
 * is overridden, so other platforms use whatever AbstractBrowser provides. The executable and
 * registry constants here are not returned by any method in this file.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

public class SafariBrowser extends AbstractBrowser implements IBrowser {

	public final static String ID = "Safari"; //$NON-NLS-1$

	private static final String MAC_PATH = "Safari.app/Contents/MacOS/Safari"; //$NON-NLS-1$

	protected static final String EXE_NAME = "Safari.exe"; //$NON-NLS-1$
	protected static final String REGISTRY_PATH = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\Safari.exe";//$NON-NLS-1$
	protected static final String REGISTRY_PATH_6432 = "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\App Paths\\Safari.exe";//$NON-NLS-1$

	private static SafariBrowser browser = null;

	/**
	 * Lazily creates one shared instance on the first call and returns that same object on every
	 * later call.
	 */
	public static SafariBrowser getInstance() {
		if (browser == null) {
			browser = new SafariBrowser();
		}
		return browser;
	}

	private SafariBrowser() {
		super();
	}

	@Override
	public String getBrowserId() {
		return ID;
	}

	@Override
	public String getName() {
		return Messages.SafariBrowserName;
	}

	@Override
	protected String getMacPath() {
		return MAC_PATH;
	}
	
	@Override
	public boolean checkWebGuiSupport() {
		return true;
	}
}
