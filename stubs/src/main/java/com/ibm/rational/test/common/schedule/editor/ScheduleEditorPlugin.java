/*
 * Stand-in for the host workbench's schedule editor plug-in: its strings.
 */
package com.ibm.rational.test.common.schedule.editor;

import java.util.ResourceBundle;

public class ScheduleEditorPlugin {
	private static final ResourceBundle STRINGS = ResourceBundle
			.getBundle("com.ibm.rational.test.common.schedule.editor.messages");

	public static String getResourceString(String key) {
		return STRINGS.getString(key);
	}
}
