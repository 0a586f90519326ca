/*
 * Stand-in for the host's editor of a test: a test editor holding the test model that the host
 * loaded and the action contributors the host registered.
 */
package com.ibm.rational.test.lt.testeditor.main;

import java.util.ArrayList;
import java.util.List;

import com.ibm.rational.common.test.editor.framework.TestEditor;
import com.ibm.rational.common.test.editor.framework.extensions.ITestEditorActionContributor;
import com.ibm.rational.test.lt.models.behavior.lttest.LTTest;

public class LoadTestEditor extends TestEditor {

	private LTTest test;
	private final List<ITestEditorActionContributor> actionContributors = new ArrayList<ITestEditorActionContributor>();

	public LTTest getTest() {
		return test;
	}

	public void setTest(LTTest test) {
		this.test = test;
	}

	public List<ITestEditorActionContributor> getActionContributors() {
		return actionContributors;
	}

	public void addActionContributor(ITestEditorActionContributor contributor) {
		contributor.init(this);
		actionContributors.add(contributor);
	}

	/** Rebuilds the test tree. */
	public void refreshTree() {
		refresh();
	}
}
