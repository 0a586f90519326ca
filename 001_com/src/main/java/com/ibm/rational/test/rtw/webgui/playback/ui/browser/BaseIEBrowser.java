/*
 * Supplies the two App Paths keys, native and Wow6432Node, that AbstractBrowser reads under
 * HKEY_LOCAL_MACHINE on Windows; with no Linux or macOS hook, the browser counts as not installed
 * elsewhere.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

/**
 * Internet Explorer, found through its App Paths registry key; Windows only.
 */
public abstract class BaseIEBrowser extends AbstractBrowser implements IBrowser {

	protected static final String EXE_NAME = "iexplore.exe"; //$NON-NLS-1$
	protected static final String REGISTRY_PATH = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\iexplore.exe";//$NON-NLS-1$
	/**
	 * Read only when the first key has no default value.
	 */
	protected static final String REGISTRY_PATH_6432 = "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\App Paths\\iexplore.exe";//$NON-NLS-1$

	@Override
	protected String getRegistryPath() {
		return REGISTRY_PATH;
	}

	@Override
	protected String getRegistry6432Path() {
		return REGISTRY_PATH_6432;
	}

	/**
	 * Always true, so the provider lists it whenever it is installed.
	 */
	@Override
	public boolean checkWebGuiSupport() {
		return true;
	}
}
