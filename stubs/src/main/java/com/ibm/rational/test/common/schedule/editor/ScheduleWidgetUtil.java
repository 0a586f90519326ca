/*
 * Stand-in for the host workbench's schedule editor widget utilities (the ones the plug-ins call).
 */
package com.ibm.rational.test.common.schedule.editor;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;

public class ScheduleWidgetUtil {
	/** The most characters of a numeric field. */
	public static final int NUMERIC_TEXT_LIMIT = 9;

	/** The name screen readers give the control. */
	public static void setAccessibleText(Control control, String text) {
		control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = text;
			}
		});
	}
}
