package com.hcl.test.rtw.webgui.playback.editor.data;

import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;

/**
 * Marks kept in a test step's saved properties, such as "stepUpdated" once the step was updated
 * from the latest results.
 */
public class TestStepPropUtil {
	private static final String PREFIX = "webui."; //$NON-NLS-1$

	public static void setProperty(TestStep step, String propName) {
		step.getProperties().put(PREFIX + propName, Boolean.TRUE.toString());
	}

	/**
	 * Removes every mark set through this class, leaving the step's other properties.
	 */
	public static void clearProperties(TestStep step) {
		step.getProperties().keySet().removeIf(key -> key.startsWith(PREFIX));
	}
}
