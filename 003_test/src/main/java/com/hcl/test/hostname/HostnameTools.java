/*
 * Finds the host name of the running machine once and keeps it in a static field for later calls.
 * On Windows it reads the COMPUTERNAME environment variable, on Linux the first output line of the
 * hostname command, and on other systems it stores "<unknown>".
 */
package com.hcl.test.hostname;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Retrieve the executing machine host name
 * 
 */
public final class HostnameTools {

	private static Log	log			= LogFactory.getLog(HostnameTools.class);
	private static String	hostname	= null;

	/**
	 * @return The hostname of the machine running this program.
	 */
	public static String getHostname() {
		// The lookup runs again on every call while the value is still null, so a missing
		// COMPUTERNAME or a failed command is retried next time.
		if (hostname == null) {
			if (System.getProperty("os.name").matches(".*Windows.*")) {
				hostname = System.getenv("COMPUTERNAME");
			}
			else if (System.getProperty("os.name").matches(".*Linux.*")) {
				BufferedReader br = null;

				try {
					Process proc = Runtime.getRuntime().exec("hostname");
					InputStream is = proc.getInputStream();
					br = new BufferedReader(new InputStreamReader(is));

					// Only the first line of the command's standard output is kept.
					hostname = br.readLine();
				}
				catch (IOException e) {
					log.error(e.getMessage(), e);
				}
				finally {
					if (br != null) {
						try {
							br.close();
						}
						catch (IOException ioe) {
							log.error(ioe.getMessage(), ioe);
						}
					}
				}
			}
			else {
				log.error("Not supported on this OS: " + System.getProperty("os.name"));

				// Caching the placeholder means later calls skip the OS checks and do not log the
				// error again.
				hostname = "<unknown>";
			}
		}

		return hostname;
	}

}
