/*
 * Implements the context-menu action that overwrites a test step in the open editor with recorded
 * web UI step data. The constructor gives the base action an icon, a label, a hint and the
 * property name "stepUpdated". performAction replaces the step, marks it with that property,
 * refreshes the editor and then brings the step into view when navigation can resolve it to an
 * object.
 */
package com.hcl.test.rtw.webgui.playback.editor.actions;

import com.hcl.test.rtw.webgui.playback.editor.Messages;
import com.hcl.test.rtw.webgui.playback.editor.TestStepReplacement;
import com.hcl.test.rtw.webgui.playback.editor.data.TestStepPropUtil;
import com.hcl.test.rtw.webgui.playback.editor.data.WebUIStepData;
import com.ibm.rational.common.test.editor.framework.TestEditor;
import com.ibm.rational.common.test.editor.framework.kernel.interfaces.ITargetDescriptor;
import com.ibm.rational.common.test.editor.framework.kernel.util.ObjectTargetDescriptor;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;
import com.ibm.rational.test.lt.testeditor.main.LoadTestEditor;
import com.ibm.rational.test.lt.testeditor.navigation.TargetDescriptorFactory;
import com.ibm.rational.test.lt.ui.moeb.internal.utils.IMG;

import org.eclipse.swt.widgets.Composite;

/**
 * class is used for Update Test results context menu action.
 */
public class UpdateTestResultsAction extends AbstractTestResultsAction {
	private LoadTestEditor testEditor;


	public UpdateTestResultsAction(TestEditor testEditor, TestStep testStep, WebUIStepData stepData, final Composite parent) {
		super(testEditor, testStep, stepData, parent, IMG.Get("obj16/replace_hierarchy.gif"),
				Messages.GH_UPDATE_TEST_STEP, Messages.GH_UPDATE_TEST_STEP_HINT, "stepUpdated");
		// The cast requires a LoadTestEditor; any other TestEditor subtype throws
		// ClassCastException here, after the base constructor has already run.
		this.testEditor = (LoadTestEditor)testEditor;
		
	}
	
	
	/**
	 * No precondition is checked, so the action is offered for every step and step-data pair.
	 */
	@Override
	protected boolean isValid(TestStep testStep, WebUIStepData stepData) {
		// always valid
		return true;
	}


	@Override
	protected void performAction(TestStep testStep, WebUIStepData stepData, String propName) {
		// The step contents are replaced and marked before the refresh, and the navigation
		// descriptor is built only after the refresh, from the updated step.
		TestStepReplacement.replaceTestStep(testStep, stepData);
		TestStepPropUtil.setProperty(testStep,propName);
		refreshTestEditor(testStep,true);
		ITargetDescriptor td = TargetDescriptorFactory.create(testStep, testEditor);
		// Only object descriptors are displayed; any other descriptor kind, or null, leaves the
		// editor's view unchanged.
		if(td instanceof ObjectTargetDescriptor) {
			testEditor.displayObject(td);
		}
	}
}
