/*
 * Stand-in for the host editor framework's help listener: sets the context help id of a control
 * through the workbench help system when the workbench runs.
 */
package com.ibm.rational.common.test.editor.framework.kernel.extensions;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class LT_HelpListener {

	public static void addHelpListener(Control control, String helpId, boolean prefixed) {
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(control, helpId);
		}
	}
}
