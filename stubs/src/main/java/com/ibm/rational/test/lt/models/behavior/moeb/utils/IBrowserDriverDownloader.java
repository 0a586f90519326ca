/*
 * Stand-in for the host's browser-driver downloader interface: only its BrowserDriver record.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.utils;

public interface IBrowserDriverDownloader {

	/** A browser's major version and its driver's; a version is null when unknown. */
	class BrowserDriver {
		private final String browserMajorVersion;
		private final String driverMajorVersion;

		public BrowserDriver(String browserMajorVersion, String driverMajorVersion) {
			this.browserMajorVersion = browserMajorVersion;
			this.driverMajorVersion = driverMajorVersion;
		}

		public String getBrowserMajorVersion() {
			return browserMajorVersion;
		}

		public String getDriverMajorVersion() {
			return driverMajorVersion;
		}
	}
}
