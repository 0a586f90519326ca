/*
 * Stand-in for the host's browser-driver downloader (it fetches drivers from the browser makers,
 * which can't be had here). Its handler has downloaded no driver: versions are unknown and no
 * driver matches a browser.
 */
package com.hcl.products.test.webgui.browser.driver.handler;

import com.ibm.rational.test.lt.models.behavior.moeb.utils.IBrowserDriverDownloader;

public class BrowserDriverDownloaderSingleton {

	private static final BrowserDriverDownloaderSingleton INSTANCE = new BrowserDriverDownloaderSingleton();

	private final IBrowserDriverDownloaderHandler handler = new IBrowserDriverDownloaderHandler() {

		@Override
		public IBrowserDriverDownloader.BrowserDriver showBrowserDriverVersion(String browserId) {
			return new IBrowserDriverDownloader.BrowserDriver(null, null);
		}

		@Override
		public boolean isPluginDriverBrowserMatched(String browserId) {
			return false;
		}
	};

	public static BrowserDriverDownloaderSingleton getInstance() {
		return INSTANCE;
	}

	public IBrowserDriverDownloaderHandler getDriverDownloadHandler() {
		return handler;
	}
}
