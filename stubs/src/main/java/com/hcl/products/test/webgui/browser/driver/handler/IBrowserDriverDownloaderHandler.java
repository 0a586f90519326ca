/*
 * Stand-in for the host's browser-driver downloader handler: tells the driver and browser
 * versions known for a browser.
 */
package com.hcl.products.test.webgui.browser.driver.handler;

import com.ibm.rational.test.lt.models.behavior.moeb.utils.IBrowserDriverDownloader;

public interface IBrowserDriverDownloaderHandler {

	IBrowserDriverDownloader.BrowserDriver showBrowserDriverVersion(String browserId);

	boolean isPluginDriverBrowserMatched(String browserId);
}
