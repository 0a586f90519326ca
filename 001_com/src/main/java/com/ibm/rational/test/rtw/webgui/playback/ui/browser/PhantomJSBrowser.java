/*
 * Describes an internal PhantomJS browser entry. It provides the id, name, registry keys and Linux
 * directory and binary names that AbstractBrowser uses, yet always reports itself as not
 * installed.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

public class PhantomJSBrowser extends AbstractBrowser {

	public final static String ID = "PhantomJS_internal"; //$NON-NLS-1$

	private static final String LINUX_BIN_NAME = "linux_ubuntu_phantomjs"; //$NON-NLS-1$
	private static final String LINUX_DIR_NAME = "linux_ubuntu_phantomjs"; //$NON-NLS-1$

	protected static final String EXE_NAME = "phantomjs.exe"; //$NON-NLS-1$
	protected static final String REGISTRY_PATH = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\phantomjs.exe";//$NON-NLS-1$
	protected static final String REGISTRY_PATH_6432 = "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\App Paths\\phantomjs.exe";//$NON-NLS-1$
	
	/**
	 * Returns the single instance held by the nested holder class. The JVM initializes that class
	 * on first access, so the instance is created once without explicit locking.
	 */
	public static IBrowser getInstance() {
		return BrowserHolder.INSTANCE;
	}

	private static class BrowserHolder {
		public final static PhantomJSBrowser INSTANCE = new PhantomJSBrowser();
	}


	@Override
	public String getBrowserId() {
		return ID;
	}
	
	
	@Override
	public boolean isBrowserInstalled() {
		return false;
	}


	@Override
	public String getName() {
		return Messages.PhantomJSBrowserName;
	}

	@Override
	protected String getRegistryPath() {
		return REGISTRY_PATH;
	}

	@Override
	protected String getRegistry6432Path() {
		return REGISTRY_PATH_6432;
	}

	@Override
	protected String getLinuxDirName() {
		return LINUX_DIR_NAME;
	}
	
	@Override
	protected String getLinuxBinName() {
		return LINUX_BIN_NAME;
	}
	
	@Override
	public boolean checkWebGuiSupport() {
		return true;
	}
}
