/*
 * Stand-in for the host's Appium launcher utilities: reads the port the launcher wrote to the
 * file named by the system property appium.port.file; empty when there is none.
 */
package com.ibm.rational.test.lt.core.moeb.appium;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AppiumUtil {

	public static String readPortFromFile() {
		String file = System.getProperty("appium.port.file"); //$NON-NLS-1$
		try {
			return file == null ? "" : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim(); //$NON-NLS-1$
		} catch (Exception e) {
			return ""; //$NON-NLS-1$
		}
	}
}
