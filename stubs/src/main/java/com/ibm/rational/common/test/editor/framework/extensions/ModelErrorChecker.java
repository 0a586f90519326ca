/*
 * Stand-in for the host workbench's model error checker: a checker of one kind of model element of
 * a schedule, keeping the warnings and errors it created on its last check.
 */
package com.ibm.rational.common.test.editor.framework.extensions;

import com.ibm.rational.test.common.models.behavior.CBActionElement;
import com.ibm.rational.test.common.schedule.editor.AbstractScheduleEditor;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelErrorChecker {
	private AbstractScheduleEditor testEditor;
	private final List<String> warnings = new ArrayList<>();
	private final List<String> errors = new ArrayList<>();

	/** Checks the element; true when any warning or error was created. */
	public abstract boolean hasErrors(CBActionElement element);

	public AbstractScheduleEditor getTestEditor() {
		return testEditor;
	}

	public void setTestEditor(AbstractScheduleEditor testEditor) {
		this.testEditor = testEditor;
	}

	protected void createWarning(Object target, String message) {
		warnings.add(message);
	}

	protected void createError(Object target, String message) {
		errors.add(message);
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void clear() {
		warnings.clear();
		errors.clear();
	}
}
