/*
 * Stand-in for the host workbench's problem determination log: logs message ids, their
 * parameters and errors through java.util.logging, by plug-in class. Levels above 60 are errors,
 * above 40 warnings, the rest details.
 */
package com.ibm.rational.test.lt.core.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PDLog {
	public static final PDLog INSTANCE = new PDLog();

	private static Level toLevel(int level) {
		return level > 60 ? Level.SEVERE : level > 40 ? Level.WARNING : Level.FINE;
	}

	public void log(ILTPlugin plugin, String messageId, int level, String[] params, Throwable error) {
		Logger logger = Logger.getLogger(plugin == null ? PDLog.class.getName() : plugin.getClass().getName());
		String message = params == null || params.length == 0 ? messageId : messageId + " " + Arrays.toString(params);
		logger.log(toLevel(level), message, error);
	}

	public void log(ILTPlugin plugin, String messageId, int level, String[] params) {
		log(plugin, messageId, level, params, null);
	}

	public void log(ILTPlugin plugin, String messageId, int level, Throwable error) {
		log(plugin, messageId, level, null, error);
	}

	public void log(ILTPlugin plugin, String messageId, int level) {
		log(plugin, messageId, level, null, null);
	}
}
