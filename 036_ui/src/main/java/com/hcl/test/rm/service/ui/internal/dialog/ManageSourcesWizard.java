/*
 * Wizard holding one page where the user picks resource monitoring sources for a schedule and
 * marks requirement sources for removal. Callers must call init before the dialog adds pages,
 * because addPages registers the page that init creates. Finishing does nothing itself: after the
 * wizard closes, callers read the page's selections through the two getters.
 */
package com.hcl.test.rm.service.ui.internal.dialog;

import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.ui.RMSImageUtil;
import com.ibm.rational.test.common.models.behavior.requirements.CBRequirement;
import com.ibm.rational.ttt.common.protocols.ui.utils.POOL;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;

/**
 * Resource Monitoring Service add sources wizard.
 *
 */
public class ManageSourcesWizard extends Wizard {
	
	/**
	 * Add sources wizard page.
	 */
	private ManageSourcesWizardPage addSourcesWizardPage;
	
	/**
	 * Default wizard constructor
	 */
	public ManageSourcesWizard() {
		setWindowTitle(Messages.AddSourcesWizard_WIZARD_TITLE);
		setDefaultPageImageDescriptor(RMSImageUtil.getImages().getImageDescriptor(POOL.WIZBAN, "modify_sources.png")); //$NON-NLS-1$
		// Asks the hosting wizard dialog to provide a progress monitor area for long-running work.
		setNeedsProgressMonitor(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		addPage(addSourcesWizardPage);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// Always accepts, since the selections stay on the page and are read afterwards through
		// the getters.
		return true;
	}
	
	public void init(RMServiceOptions schedRMSOptions, List<CBRequirement> currentRequirements) {
		addSourcesWizardPage = new ManageSourcesWizardPage(schedRMSOptions, currentRequirements);
	}
	
	public RMServiceOptions getChoosenSources() {
		return addSourcesWizardPage.getChoosenSources();
	}

	public List<RMSourceInfo> getRequirementSourcesToRemove() {
		return addSourcesWizardPage.getRequirementSourcesToRemove();
	}
}
