/*
 * Stand-in for the host workbench's context help hook: F1 on the control shows the help context.
 */
package com.ibm.rational.common.test.editor.framework.kernel.extensions;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class LT_HelpListener {
	/**
	 * @param control the control that shows the help
	 * @param contextId the help context
	 * @param children unused here: the control's children reach its listener through SWT already
	 */
	public static void addHelpListener(Control control, String contextId, boolean children) {
		control.addHelpListener(e -> PlatformUI.getWorkbench().getHelpSystem().displayHelp(contextId));
	}
}
