/*
 * Stand-in for the host recorder's Windows registry reader (a native library of the host). No
 * registry is read here: every value is missing.
 */
package com.ibm.rational.test.lt.recorder.core.util;

public class WindowsRegistry {

	public static Object getValue(int hive, String key, String name) {
		return null;
	}
}
