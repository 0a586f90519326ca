/*
 * Stand-in for the host's run wizard: a contribution adding controls to the main page, told of
 * each page change and of finish or cancel.
 */
package com.ibm.rational.test.lt.ui.moeb.runwizardext;

import org.eclipse.swt.widgets.Composite;

public interface IAddRunWizardMainPageControl {

	void createExtraControlForMainRunWizaPage(IRunWizardMainPage runWizardPage, Composite parent);

	void performFinish();

	void performCancel();

	/** Returns an error message, or null when the controls are complete. */
	String setControlComplete();
}
