/*
 * Adds two check boxes to the run wizard's main page: one for collecting page data, and one for
 * automatically updating that data. Both start from, and are saved back to, the web UI playback
 * preference store. createExtraControlForMainRunWizaPage must run before the other methods,
 * because it keeps the wizard page and creates the buttons they use. setControlComplete enables
 * the boxes only for a Classic target selection. Finishing clears marked results and step
 * properties in the active load test editor, then stores both choices.
 */
package com.hcl.test.rtw.webgui.playback.preference.run;

import com.hcl.test.rtw.webgui.playback.editor.MarkResultsActionContributor;
import com.hcl.test.rtw.webgui.playback.editor.MarkResultsActionHandler;
import com.hcl.test.rtw.webgui.playback.editor.data.TestAnnotationCacheUtil;
import com.hcl.test.rtw.webgui.playback.editor.data.TestStepPropUtil;
import com.ibm.rational.common.test.editor.framework.TestEditor;
import com.ibm.rational.common.test.editor.framework.TestEditorPlugin;
import com.ibm.rational.common.test.editor.framework.extensions.ITestEditorActionContributor;
import com.ibm.rational.test.common.models.behavior.CBActionElement;
import com.ibm.rational.test.lt.core.moeb.model.transfer.injector.TargetSelection;
import com.ibm.rational.test.lt.models.behavior.lttest.LTTest;
import com.ibm.rational.test.lt.models.behavior.moeb.test.ApplicationContext;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;
import com.ibm.rational.test.lt.testeditor.main.LoadTestEditor;
import com.ibm.rational.test.lt.ui.moeb.runwizardext.IAddRunWizardMainPageControl;
import com.ibm.rational.test.lt.ui.moeb.runwizardext.IRunWizardMainPage;
import com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreferences;

import java.util.Iterator;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class WebUIRunOptions implements IAddRunWizardMainPageControl {

	private IRunWizardMainPage runWizardPage;
	private Button collectPageData;
	private Button automaticUpdate;
	/**
	 * Shared by construction and performFinish; the two keys read here are the same ones written
	 * back on finish.
	 */
	private IPreferenceStore store = WebUIPlaybackPreferences.instance.getPreferenceStore();

	@Override
	public void createExtraControlForMainRunWizaPage(final IRunWizardMainPage runWizardPage,
			final Composite parent) {
		this.runWizardPage = runWizardPage;

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		container.setLayout(layout);

		this.collectPageData = new Button(container, SWT.CHECK);
		this.collectPageData.setText(Messages.PLAYBACK_PREFERENCE_RUN_COLLECT_PAGE_DATA);
		this.collectPageData.setToolTipText(Messages.PLAYBACK_PREFERENCE_RUN_COLLECT_PAGE_DATA_DESCRIPTION);
		this.collectPageData.setSelection(store.getBoolean("webui.record.mode"));
		// Keeps automatic update dependent on collection: unchecking collection also disables and
		// unchecks automatic update.
		this.collectPageData.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!collectPageData.getSelection()) {
					automaticUpdate.setEnabled(false);
					automaticUpdate.setSelection(false);
				}
				else {
					automaticUpdate.setEnabled(true);
				}
			}
		});
		automaticUpdate = new Button(container, SWT.CHECK);
		automaticUpdate.setText(Messages.PLAYBACK_PREFERENCE_AUTOMATIC_UPDATE_PAGE_DATA);
		automaticUpdate.setToolTipText(Messages.PLAYBACK_PREFERENCE_AUTOMATIC_UPDATE_PAGE_DATA_DESCRIPTION);
		automaticUpdate.setSelection(store.getBoolean("webui.update.mode"));
		
		GridData data = new GridData();
		// Indents automatic update by 20 pixels so it reads as a sub-option of the collection box
		// above it.
		data.horizontalIndent = 20;
		data.grabExcessHorizontalSpace = false;
		data.grabExcessVerticalSpace = false;
		data.verticalSpan = 1;
		data.verticalAlignment = 2;
		data.horizontalAlignment = 32;
		data.widthHint = -1;
		automaticUpdate.setLayoutData(data);
	}

	@Override
	public void performFinish() {
		// Runs before the preferences are written, so the active editor is cleared and saved even
		// if the stored choices stay the same.
		unmarkResults();
		store.setValue("webui.record.mode", collectPageData.getSelection());
		store.setValue("webui.update.mode", automaticUpdate.getSelection());
		// Dropping the page makes any later setControlComplete call skip its checks.
		runWizardPage = null;
	}

	@Override
	public void performCancel() {
		runWizardPage = null;
	}

	@Override
	public String setControlComplete() {
		// After finish or cancel the page is null, so the buttons are left as they are.
		if (runWizardPage != null) {
			TargetSelection target = runWizardPage.getResult();
			boolean enable = healCollectionEnabled(target);
			collectPageData.setEnabled(enable);
			automaticUpdate.setEnabled(enable);
			if (!enable) {
				collectPageData.setSelection(false);
				automaticUpdate.setSelection(false);
			}
			else {
				// When allowed, automatic update stays enabled only while collection is checked,
				// matching the selection listener.
				automaticUpdate.setEnabled(collectPageData.getSelection());
			}
		}
		return null;
	}

	private static boolean healCollectionEnabled(TargetSelection target) {
		// Any choice type other than Classic disables both boxes, and setControlComplete then also
		// unchecks them.
		if (TargetSelection.ChoiceType.Classic == target.choice_type) {
			return true;
		}
		return false;
	}
	
	private void unmarkResults() {
		TestEditor editor = TestEditorPlugin.getDefault().getActiveEditor();
		// With no active editor, nothing is reset, cleared or saved.
		if (editor == null) {
			return;
		}
		
		if (editor instanceof LoadTestEditor) {
			Iterator<?> it = ((LoadTestEditor) editor).getActionContributors().iterator();
			while (it.hasNext()) {
				ITestEditorActionContributor action = (ITestEditorActionContributor) it.next();	
				if (action instanceof MarkResultsActionContributor) {
					MarkResultsActionHandler scanAndMarkAction = ((MarkResultsActionContributor) action).getScanAndMarkAction();
					// Steps are reset only if the action is checked, but cached web UI data is
					// deleted for every mark-results contributor found.
					if (scanAndMarkAction != null && scanAndMarkAction.isChecked()) {
						scanAndMarkAction.setChecked(false);
						scanAndMarkAction.resetSteps();
					}  
					TestAnnotationCacheUtil.deleteWebUIData(editor);
					((LoadTestEditor) editor).refresh();
				}
			}
			// Clear the stored properties of every test step
			LTTest test = ((LoadTestEditor) editor).getTest();
			if (test != null) {
				Iterator<?> elementIterator = test.getElements().iterator();
				while (elementIterator.hasNext()) {
					EObject obj = (EObject) elementIterator.next();
					// Only steps held directly by top-level ApplicationContext elements are
					// cleared; other elements and non-TestStep steps are skipped.
					if (obj instanceof ApplicationContext) {
						EList<CBActionElement> steps = ((ApplicationContext) obj).getSteps();
						for (int i = 0; i < steps.size(); i++) {
							CBActionElement step = steps.get(i);
							if (step instanceof TestStep) {
								TestStepPropUtil.clearProperties((TestStep) step);
							}
						}
					}
				}
			}
			// Saves the cleared editor state without progress reporting, and only for a
			// LoadTestEditor.
			editor.doSave(new NullProgressMonitor());
		}
	}
}
