/*
 * Stand-in for the host workbench's test editor: the test it edits, its dirty state and the model
 * error checkers registered for the kinds of model elements it checks.
 */
package com.ibm.rational.common.test.editor.framework;

import com.ibm.rational.common.test.editor.framework.extensions.ModelErrorChecker;
import com.ibm.rational.test.common.models.behavior.CBActionElement;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class TestEditor {
	private final Object test;
	private boolean dirty;
	private final Map<String, ModelErrorChecker> errorCheckers = new LinkedHashMap<>();

	protected TestEditor(Object test) {
		this.test = test;
	}

	public Object getTest() {
		return test;
	}

	public void markDirty() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	/** Registers the checker of the model elements of the given model interface. */
	public void addErrorChecker(String modelClassName, ModelErrorChecker checker) {
		checker.setTestEditor(this);
		errorCheckers.put(modelClassName, checker);
	}

	/** The model elements of the test that the error checkers look at. */
	protected abstract List<? extends CBActionElement> getCheckedElements();

	/** Runs the registered checker of each checked element, anew. */
	public synchronized void checkErrors() {
		for (CBActionElement element : getCheckedElements()) {
			ModelErrorChecker checker = errorCheckers.get(element.eClass().getInstanceClassName());
			if (checker != null) {
				checker.clear();
				checker.hasErrors(element);
			}
		}
	}
}
