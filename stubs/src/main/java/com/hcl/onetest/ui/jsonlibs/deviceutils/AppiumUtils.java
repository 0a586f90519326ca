/*
 * Stand-in for the host's Appium utilities: asks a local server on the given port for its status,
 * as an Appium server and WinAppDriver both answer GET /status.
 */
package com.hcl.onetest.ui.jsonlibs.deviceutils;

import java.net.HttpURLConnection;
import java.net.URL;

public class AppiumUtils {

	public static boolean isLocalAppiumRunning(int port) {
		return answers(port, "/status") || answers(port, "/wd/hub/status"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isLocalWinappDriverRunning(int port) {
		return answers(port, "/status"); //$NON-NLS-1$
	}

	private static boolean answers(int port, String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection(); //$NON-NLS-1$
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(2000);
			try {
				return conn.getResponseCode() == 200;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
