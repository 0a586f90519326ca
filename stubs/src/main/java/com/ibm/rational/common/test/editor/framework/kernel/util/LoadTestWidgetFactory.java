/*
 * Stand-in for the host workbench's widget size utilities (the one the plug-ins call).
 */
package com.ibm.rational.common.test.editor.framework.kernel.util;

import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public class LoadTestWidgetFactory {
	/**
	 * Sizes a control in its grid layout data to a number of characters and lines of its font; a
	 * negative count leaves that size to the layout.
	 */
	public static void setCtrlWidth(Control control, int chars, int lines) {
		GC gc = new GC(control);
		FontMetrics metrics = gc.getFontMetrics();
		gc.dispose();
		GridData data = control.getLayoutData() instanceof GridData ? (GridData) control.getLayoutData()
				: new GridData();
		if (chars >= 0) {
			data.widthHint = (int) Math.ceil(chars * metrics.getAverageCharacterWidth());
		}
		if (lines >= 0) {
			data.heightHint = lines * metrics.getHeight();
		}
		control.setLayoutData(data);
	}
}
