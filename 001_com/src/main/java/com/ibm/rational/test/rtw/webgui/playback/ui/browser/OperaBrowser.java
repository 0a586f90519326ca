/*
 * Describes the Opera browser to the playback UI. It supplies the Opera id, display name, Windows
 * registry keys, Linux directory and binary names and macOS bundle path to the lookup logic in
 * AbstractBrowser, and reports whether Opera is ready for playback. The status level and the
 * status message run the same checks in the same order. On Windows a missing launcher at the fixed
 * install path is reported first, and only after that does the browser/driver version match from
 * the driver download handler count.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

import com.hcl.products.test.webgui.browser.driver.handler.BrowserDriverDownloaderSingleton;
import com.hcl.products.test.webgui.browser.driver.handler.IBrowserDriverDownloaderHandler;
import com.ibm.rational.test.lt.core.moeb.model.transfer.status.StatusLevel;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.IBrowserDriverDownloader;

import java.io.File;

public class OperaBrowser extends AbstractBrowser implements IBrowser {
	
	private static final String OPERA_DRIVER_PATH_ENV_VAR = "webdriver.opera.driver";//$NON-NLS-1$
	
	public final static String ID = "Opera"; //$NON-NLS-1$


	private static final String LINUX_BIN_NAME = "opera"; //$NON-NLS-1$
	private static final String LINUX_DIR_NAME = "opera"; //$NON-NLS-1$

	private static final String MAC_PATH = "Opera.app/Contents/MacOS/Opera"; //$NON-NLS-1$

	protected static final String EXE_NAME = "opera.exe"; //$NON-NLS-1$
	protected static final String REGISTRY_PATH = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\opera.exe";//$NON-NLS-1$
	protected static final String REGISTRY_PATH_6432 = "SOFTWARE\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\App Paths\\opera.exe";//$NON-NLS-1$

	/**
	 * Checked only when currentOS is "win32". If this file is absent, both the status level and
	 * the status message stop at the install-directory case.
	 */
	private static final String WINDOWS_OPERA_INSTALLED_DIR = "C:/Program Files/Opera/launcher.exe"; //$NON-NLS-1$

	private static OperaBrowser browser = null;

	/**
	 * Fetched from the shared downloader singleton when the instance is built.
	 * getBrowserSupportStatus treats a null handler as a match and reports Ok.
	 */
	IBrowserDriverDownloaderHandler iBrowserDriverDownloader = BrowserDriverDownloaderSingleton.getInstance().getDriverDownloadHandler();


	/**
	 * Lazily creates one shared instance on the first call and returns that same object
	 * afterwards, so the downloader handler is fetched once.
	 */
	public static OperaBrowser getInstance() {
		if (browser == null) {
			browser = new OperaBrowser();
		}
		return browser;
	}

	private OperaBrowser() {
		super();
	}

	@Override
	public String getBrowserId() {
		return ID;
	}

	@Override
	public String getName() {
		return Messages.OperaBrowserName;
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
	protected String getMacPath() {
		return MAC_PATH;
	}
	
	@Override
	public boolean checkWebGuiSupport() {
		return true;
	}
	
	@Override
	public String getStatusMessage() {
		// Same Windows check as getBrowserSupportStatus, so a Warning level is paired with the
		// install-directory message rather than with the driver mismatch text.
		if (currentOS.equals("win32")) { //$NON-NLS-1$
			File OperaPath = new File(WINDOWS_OPERA_INSTALLED_DIR);
			if (!OperaPath.exists()) {
				return Messages.OperaInstalledDirWarning;
			}
		}

		// Past the Windows check, the message is the mismatch text: the browser id, browser major
		// version and driver major version fill the label, followed by the link text in anchor
		// tags and then the closing label.
		IBrowserDriverDownloader.BrowserDriver driverInfo = iBrowserDriverDownloader.showBrowserDriverVersion(OperaBrowser.ID);
		return Messages.bind(
				Messages.BrowserMismatchErrorLabelPre,
				new Object[] {
				OperaBrowser.ID,

				driverInfo.getBrowserMajorVersion(),
				driverInfo.getDriverMajorVersion()
				})
				+"<a>"+Messages.BrowserMismatchErrorLink+"</a>" 
				+ Messages.BrowserMismatchErrorLabelPost;
	}
	
	@Override
	public StatusLevel getBrowserSupportStatus() {
		
		//WARNING - Opera is not installed in the expected directory.
		if (currentOS.equals("win32")) { //$NON-NLS-1$
			File OperaPath = new File(WINDOWS_OPERA_INSTALLED_DIR);
			if (!OperaPath.exists()) {
				return StatusLevel.Warning;
			}
		}

		//ERROR - there is no matching browser driver.
		if(iBrowserDriverDownloader!=null && !iBrowserDriverDownloader.isPluginDriverBrowserMatched(OperaBrowser.ID)) {
			return StatusLevel.Error;
		}
		return StatusLevel.Ok;
	}
}
