/*
 * Stand-in for the host workbench's editor widget utilities (the ones the plug-ins call).
 */
package com.ibm.rational.common.test.editor.framework;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;

public class EditorUiUtil {
	private static final int MIN_BUTTON_WIDTH = 75;

	/** Gives a push button the usual width: at least the minimum, more when its text needs it. */
	public static void setButtonLayoutData(Button button) {
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.widthHint = Math.max(MIN_BUTTON_WIDTH, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		button.setLayoutData(data);
	}
}
