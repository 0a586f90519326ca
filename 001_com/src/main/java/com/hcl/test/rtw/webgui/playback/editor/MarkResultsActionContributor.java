package com.hcl.test.rtw.webgui.playback.editor;

import com.ibm.rational.common.test.editor.framework.TestEditor;
import com.ibm.rational.common.test.editor.framework.extensions.ITestEditorActionContributor;
import com.ibm.rational.test.lt.testeditor.main.LoadTestEditor;

/**
 * Contributes the scan-and-mark action to a test editor.
 */
public class MarkResultsActionContributor implements ITestEditorActionContributor {

	private MarkResultsActionHandler scanAndMarkAction;

	@Override
	public void init(TestEditor editor) {
		if (editor instanceof LoadTestEditor) {
			scanAndMarkAction = new MarkResultsActionHandler((LoadTestEditor) editor);
		}
	}

	/**
	 * Null until the contributor is given a test editor.
	 */
	public MarkResultsActionHandler getScanAndMarkAction() {
		return scanAndMarkAction;
	}
}
