/*
 * Provides a run wizard page for the web UI recorder that hosts a classic target-selection table
 * part. The constructor builds the target selection for the given test and hands it to the table
 * part before any controls exist. createControl then places the part in a one-column layout and
 * computes whether the page is complete. Validation and the final selection are both delegated to
 * the table part.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui.internal.wizard;

import com.ibm.rational.test.lt.core.moeb.model.transfer.injector.TargetSelection;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.ExecutionManager;
import com.ibm.rational.test.lt.ui.moeb.runwizardext.IRunWizardMainPage;
import com.ibm.rational.test.lt.ui.moeb.wizard.RunWizardPagePartClassic;

import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RecordWebUiRunWizardPage extends WizardPage implements IRunWizardMainPage {

	private RunWizardPagePartClassic tablePart = null;
	
	protected RecordWebUiRunWizardPage(ITestSuite test, String description) {
		super("recordWebUiRunWizardPage"); //$NON-NLS-1$
		setTitle(description);
		tablePart= new RunWizardPagePartClassic(this, false,false);
		TargetSelection t = ExecutionManager.createTargetSelection(test);
		tablePart.setInput(t);
	}
	
	public void createControl(Composite parent) {
		Composite content= new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		tablePart.createControl(content);
				
		setControl(content);
		setPageComplete(validatePage(false));
	}

	protected boolean validatePage(boolean computeWarningsAndErrors) {
		// Clearing both messages first means no text from an earlier validation remains unless it
		// is set again during this one.
		setErrorMessage(null);
		setMessage(null);
		
		boolean ret = tablePart.validatePageForWebUiRecorder(computeWarningsAndErrors);
		// The description is reset to the fixed recorder text after every validation.
		setDescription(Messages.RECORDWEBUIRUN_WIZARDPAGEDESC);
	
		return ret;
	}
	
	/**
	 * The incoming flag is not used as the completeness value. It is passed on as
	 * computeWarningsAndErrors, so every call revalidates through the table part and resets the
	 * page messages.
	 */
	@Override
	public void setPageComplete(boolean complete){
		super.setPageComplete(validatePage(complete));
	}
	
	@Override
	public TargetSelection getResult() {
		return tablePart.getResult();
		}

	public boolean isNativeMobileApp() {
		return false;
	}

}
