package com.hcl.test.rtw.webgui.playback.wizard.options;

import com.ibm.rational.test.lt.ui.moeb.runwizardext.IAddRunWizardPage;

import org.eclipse.swt.widgets.Composite;

/**
 * A section of a Web UI run options wizard page with its own finish, cancel and completion
 * callbacks.
 */
public interface IWebUIRunOptionsWizardPageSection {
	
	/**
	 * Creates the controls of this section in the run wizard page.
	 */
	void createSectionControls(final Composite parent);

	void performFinish();

	void performCancel();
	
	void init(IAddRunWizardPage wizardpage);
	
	String setSectionComplete();
}
