/*
 * Server selector for the reporting server that adds a button to clear the stored server history
 * and supplies the reporting-specific host example and validation messages. Its check setup
 * requests UnifiedReportingStatus in place of the base selector's checks.
 */
package com.hcl.test.qs.internal.prefs.ur;

import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.prefs.ServerSelector;
import com.hcl.test.qs.internal.prefs.util.IPreferenceAccessor;
import com.hcl.test.qs.internal.ui.ISelectorContext;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.UnifiedReportingStatus;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class UnifiedReportingServerSelector extends ServerSelector {

	public UnifiedReportingServerSelector(IPreferenceAccessor accessor, ISelectorContext context) {
		super(accessor, context);
	}

	@Override
	public void fillContents(Composite content) {
		// The base fields are laid out first, so the clear-history button appears after them.
		super.fillContents(content);
		
		fillClearHistory(content);
	}

	private static void fillClearHistory(Composite composite) {
		Button clearServersButton = new Button(composite, SWT.PUSH);
		clearServersButton.setText(Messages.CLEAR_SERVER_HISTORY);
		// Spans three grid columns so the button takes a row of its own.
		clearServersButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		clearServersButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// History is removed only after the user confirms; cancelling leaves the settings
				// untouched.
				if (MessageDialog.openConfirm(composite.getShell(), 
						Messages.CLEAR_HISTORY_TITLE, 
						Messages.CLEAR_HISTORY_MESSAGE)) {
					DialogSettings settings = (DialogSettings)HqsPlugin.getDefault().getDialogSettings();
					// Removes the whole server-history section from the plugin's dialog settings.
					settings.removeSection("com.hcl.test.qs.internal.ui.serverHistory");
				}
			}
		});
	}
	
	@Override
	protected String getHostExample() {
		// Reuses the host example from the main server preferences.
		return com.hcl.test.qs.internal.prefs.main.Messages.QS_PREF_EXAMPLE;
	}
	
	@Override
	protected String getInvalidConnectionConfirmationMessage() {
		return Messages.UR_PREF_IGNORE_VALIDATION;
	}

	@Override
	protected String getInvalidConnectionInformationMessage() {
		return Messages.UR_PREF_IGNORE_INFORMATION;
	}

	@Override
	protected void setupServerChecks(ServerStatus status) {
		// Does not call the base checks; only the reporting status is requested on this selector.
		status.get(UnifiedReportingStatus .class);
	}
}
