/*
 * Stand-in for the host recorder's Windows utilities: the JVM's data model, 32 or 64.
 */
package com.ibm.rational.test.lt.recorder.core.util;

public class Win32Utils {

	public static int detectJVM() {
		return Integer.getInteger("sun.arch.data.model", 64); //$NON-NLS-1$
	}
}
