package com.hcl.test.qs.internal.prefs.util;

import com.hcl.test.qs.internal.ui.ISelectorContext;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.preference.PreferencePage;

/**
 * Preference page holding selection controls: messages, shell and title come from the page, and
 * long operations run in a progress dialog over it.
 */
public abstract class SelectorContextPreferencePage extends PreferencePage implements ISelectorContext {

	@Override
	public IRunnableContext getRunnableContext() {
		return new ProgressMonitorDialog(getShell());
	}
}
