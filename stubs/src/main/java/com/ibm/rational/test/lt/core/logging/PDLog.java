/*
 * Stand-in for the host's problem-determination log: writes a message id and its parameters to
 * standard error when its level reaches the threshold set by the system property pdlog.level
 * (default 49, warnings and errors).
 */
package com.ibm.rational.test.lt.core.logging;

import java.util.Arrays;

import org.eclipse.core.runtime.Plugin;

public class PDLog {

	public static final PDLog INSTANCE = new PDLog();

	public boolean wouldLog(Plugin plugin, int level) {
		return level >= Integer.getInteger("pdlog.level", 49); //$NON-NLS-1$
	}

	public void log(Plugin plugin, String messageId, int level, String[] params) {
		if (wouldLog(plugin, level)) {
			System.err.println(messageId + " " + Arrays.toString(params)); //$NON-NLS-1$
		}
	}

	public void log(Plugin plugin, String messageId, int level, String[] params, Throwable error) {
		if (wouldLog(plugin, level)) {
			System.err.println(messageId + " " + Arrays.toString(params) + " " + error); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void log(Plugin plugin, String messageId, int level, Throwable error) {
		if (wouldLog(plugin, level)) {
			System.err.println(messageId + " " + error); //$NON-NLS-1$
		}
	}

	public void log(Plugin plugin, String messageId, int level) {
		if (wouldLog(plugin, level)) {
			System.err.println(messageId);
		}
	}
}
