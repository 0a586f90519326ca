/*
 * Stand-in for the host workbench's schedule option page: shows and edits the option set of one
 * model interface in a schedule editor.
 */
package com.ibm.rational.test.common.schedule.editor.options.feature;

import com.ibm.rational.test.common.models.behavior.CBOption;
import com.ibm.rational.test.common.schedule.CommonSchedule;
import com.ibm.rational.test.common.schedule.editor.AbstractScheduleEditor;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractCommonScheduleOptionHandler {
	private AbstractScheduleEditor editor;
	private String optionsClassName;

	/** Called by the editor when it adds the page. */
	public void init(AbstractScheduleEditor editor, String optionsClassName) {
		this.editor = editor;
		this.optionsClassName = optionsClassName;
	}

	public AbstractScheduleEditor getTestEditor() {
		return editor;
	}

	/** The editor lays out its option pages. */
	public AbstractScheduleEditor getLayoutProvider() {
		return editor;
	}

	public CommonSchedule getSchedule() {
		return editor.getSchedule();
	}

	/** The option set of this page in the schedule. */
	public CBOption getOptions() {
		return getSchedule().getOptions(optionsClassName);
	}

	/** The page changed the schedule. */
	protected void objectChanged(Object context) {
		editor.markDirty();
	}

	public abstract void displayOptions(Composite parent);

	public abstract void refreshOptions();
}
