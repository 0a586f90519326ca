/*
 * Stand-in for the host's run wizard table of targets: lists the target selection it is given
 * and hands it back as the result.
 */
package com.ibm.rational.test.lt.ui.moeb.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

import com.ibm.rational.test.lt.core.moeb.model.transfer.injector.TargetSelection;

public class RunWizardPagePartClassic {

	private TargetSelection input;

	public RunWizardPagePartClassic(WizardPage page, boolean multiple, boolean compound) {
	}

	public void setInput(TargetSelection input) {
		this.input = input;
	}

	public void createControl(Composite parent) {
		List list = new List(parent, SWT.BORDER);
		if (input != null && input.children != null) {
			for (TargetSelection child : input.children) {
				list.add(child.uid + " : " + child.targetUid); //$NON-NLS-1$
			}
		}
	}

	/** Valid when a target selection is set. */
	public boolean validatePageForWebUiRecorder(boolean computeWarningsAndErrors) {
		return input != null;
	}

	public TargetSelection getResult() {
		return input;
	}
}
