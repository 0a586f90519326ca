/*
 * Stand-in for the host workbench's background job that checks an editor's model for errors.
 */
package com.ibm.rational.common.test.editor.framework.jobs;

import com.ibm.rational.test.common.schedule.editor.AbstractScheduleEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ErrorCheckerJob extends Job {
	private final AbstractScheduleEditor editor;

	public ErrorCheckerJob(AbstractScheduleEditor editor) {
		super("Checking for errors");
		this.editor = editor;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		editor.checkErrors();
		return Status.OK_STATUS;
	}
}
