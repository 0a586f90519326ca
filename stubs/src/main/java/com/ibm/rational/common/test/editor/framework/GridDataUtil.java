/*
 * Stand-in for the host editor framework's grid-data helper.
 */
package com.ibm.rational.common.test.editor.framework;

import org.eclipse.swt.layout.GridData;

public class GridDataUtil {

	/** A GridData that fills and grabs the horizontal space. */
	public static GridData createHorizontalFill() {
		return new GridData(GridData.FILL_HORIZONTAL);
	}

	/** A GridData that fills and grabs the space in both directions. */
	public static GridData createFill() {
		return new GridData(GridData.FILL_BOTH);
	}
}
