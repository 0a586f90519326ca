/*
 * Stand-in for the host workbench's grid layout data utilities (the ones the plug-ins call).
 */
package com.ibm.rational.common.test.editor.framework;

import org.eclipse.swt.layout.GridData;

public class GridDataUtil {
	/** Layout data filling both directions and taking the extra space. */
	public static GridData createFill() {
		return new GridData(GridData.FILL_BOTH);
	}
}
