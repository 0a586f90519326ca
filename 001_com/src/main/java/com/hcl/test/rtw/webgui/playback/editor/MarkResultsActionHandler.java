package com.hcl.test.rtw.webgui.playback.editor;

import com.hcl.test.rtw.webgui.playback.editor.data.TestAnnotationCacheUtil;
import com.hcl.test.rtw.webgui.playback.editor.data.TestStepPropUtil;
import com.hcl.test.rtw.webgui.playback.editor.data.WebUIStepData;
import com.ibm.rational.test.lt.models.behavior.lttest.LTTest;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.MoebTestLookupUtils;
import com.ibm.rational.test.lt.testeditor.main.LoadTestEditor;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Toggle action of the test editor: when checked, it marks each step of the test that has web UI
 * data from the latest results; unchecked, it removes the marks.
 */
public class MarkResultsActionHandler extends Action {

	/** The mark set on a step that has data from the latest results. */
	public static final String MARK_PROPERTY = "stepMarked"; //$NON-NLS-1$

	private final LoadTestEditor editor;

	public MarkResultsActionHandler(LoadTestEditor editor) {
		super(Messages.GH_UPDATE_TEST_STEPS, IAction.AS_CHECK_BOX);
		this.editor = editor;
	}

	@Override
	public void run() {
		if (isChecked()) {
			markSteps(true);
		} else {
			resetSteps();
		}
	}

	/**
	 * Removes the marks from every step of the test.
	 */
	public void resetSteps() {
		markSteps(false);
	}

	private void markSteps(final boolean mark) {
		LTTest test = editor.getTest();
		if (test == null) {
			return;
		}
		MoebTestLookupUtils.lookup(test, new MoebTestLookupUtils.ILookupTester() {

			@Override
			public boolean isOfInterest(EObject element) {
				return element instanceof TestStep;
			}

			@Override
			public boolean test(EObject element) {
				TestStep step = (TestStep) element;
				if (!mark) {
					TestStepPropUtil.clearProperties(step);
				} else {
					WebUIStepData stepData = TestAnnotationCacheUtil.getWebUIStepData(editor, step);
					if (stepData.getEventData() != null) {
						TestStepPropUtil.setProperty(step, MARK_PROPERTY);
					}
				}
				return false;
			}
		}, null);
		editor.refresh();
	}
}
