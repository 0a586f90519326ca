package com.hcl.test.rtw.webgui.playback.editor.actions;

import com.hcl.test.rtw.webgui.playback.editor.data.WebUIStepData;
import com.ibm.rational.common.test.editor.framework.TestEditor;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A button shown for a test step with web UI data from the latest results. It is enabled when
 * the subclass finds the data valid, and pressing it runs the subclass's action with the property
 * that marks the step.
 */
public abstract class AbstractTestResultsAction {
	private final TestEditor testEditor;
	private final Button button;

	protected AbstractTestResultsAction(TestEditor testEditor, final TestStep testStep, final WebUIStepData stepData,
			Composite parent, Image image, String text, String tooltip, final String propName) {
		this.testEditor = testEditor;
		button = new Button(parent, SWT.PUSH);
		button.setImage(image);
		button.setText(text);
		button.setToolTipText(tooltip);
		button.setEnabled(isValid(testStep, stepData));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performAction(testStep, stepData, propName);
			}
		});
	}

	public Button getControl() {
		return button;
	}

	protected abstract boolean isValid(TestStep testStep, WebUIStepData stepData);

	protected abstract void performAction(TestStep testStep, WebUIStepData stepData, String propName);

	/**
	 * Redraws the editor after the step changed, marking the editor dirty first when asked to.
	 */
	protected void refreshTestEditor(TestStep testStep, boolean dirty) {
		if (dirty) {
			testEditor.markDirty();
		}
		testEditor.refresh();
	}
}
