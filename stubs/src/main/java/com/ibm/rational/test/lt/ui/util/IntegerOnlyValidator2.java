/*
 * Stand-in for the host workbench's integer field validator: the field takes only whole numbers
 * within bounds, and gets the default value back when left empty.
 */
package com.ibm.rational.test.lt.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

public class IntegerOnlyValidator2 {

	public static void setIntegerOnly(Text text, boolean integerOnly, long min, long max, long defaultValue) {
		if (!integerOnly) {
			return;
		}
		text.addListener(SWT.Verify, e -> {
			String current = text.getText();
			String result = current.substring(0, e.start) + e.text + current.substring(e.end);
			if (result.isEmpty() || (min < 0 && result.equals("-"))) {
				return;
			}
			try {
				long value = Long.parseLong(result);
				e.doit = value <= max && (value >= 0 || min < 0);
			} catch (NumberFormatException ex) {
				e.doit = false;
			}
		});
		text.addListener(SWT.FocusOut, e -> {
			if (text.getText().isEmpty()) {
				text.setText(String.valueOf(defaultValue));
			}
		});
	}
}
