/*
 * Preference page for the reporting server that pairs a server selector with
 * UnifiedReportingOptionsSelector. The selector built in createSelector forwards status, check
 * setup and OK handling to the options, which are laid out in fillExtra below a separator, while
 * load and performDefaults run the base page first and then the options.
 */
package com.hcl.test.qs.internal.prefs.ur;

import com.hcl.test.qs.internal.prefs.HQSServicePreferencesPage;
import com.hcl.test.qs.internal.prefs.ServerSelector;
import com.hcl.test.qs.internal.prefs.util.IPreferenceAccessor;
import com.hcl.test.qs.status.IServerStatus;
import com.hcl.test.qs.status.ServerStatus;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class UnifiedReportingPreferencesPage extends HQSServicePreferencesPage {
	
	private final UnifiedReportingOptionsSelector optionsSelector;
	
	public UnifiedReportingPreferencesPage() {
		super("hqsReporting", "hqsServer");
		optionsSelector = new UnifiedReportingOptionsSelector(this);
	}

	@Override
	protected String getCSHelpId() {
		return "com.hcl.test.hqs.prefs_server_ur";
	}

	@Override
	protected ServerSelector createSelector(IPreferenceAccessor accessor) {
		// Status and checks go to both the base selector and the options, so one status request
		// covers the server and its project list.
		return new UnifiedReportingServerSelector(accessor, this) {

			@Override
			protected void setStatus(IServerStatus status) {
				super.setStatus(status);
				optionsSelector.setStatus(status);
			}

			@Override
			protected void setupServerChecks(ServerStatus status) {
				super.setupServerChecks(status);
				optionsSelector.setupServerChecks(status);
			}

			@Override
			protected boolean performOkWithStatusOk(ServerStatus status) {
				// OK is decided by the options alone; the base selector's handling is not called.
				return optionsSelector.performOkWithStatusOk(status);
			}
		};
	}

	@Override
	protected void fillExtra(Composite parent) {
		
		// Separates the server fields from the auto-publish options beneath them.
		Label sep = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		Composite serverGroup = new Composite(parent, SWT.NONE);
		serverGroup.setLayout(new GridLayout());

		optionsSelector.fillContents(serverGroup);

		serverGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}

	@Override
	public void load() {
		super.load();
		optionsSelector.load();
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		optionsSelector.performDefaults();
	}

}
