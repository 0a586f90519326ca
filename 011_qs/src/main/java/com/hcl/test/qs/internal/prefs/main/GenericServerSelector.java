/*
 * Manages the generic server connection preferences: it adds a resource-monitoring warning link to
 * the base selector, chooses which status checks to run, and reacts to their results. A server
 * preference counts as inherited when its stored string is empty, and only inherited reporting and
 * resource-monitoring servers are checked. When a connected status arrives, the warning stays
 * hidden only if exactly one resource-monitoring project exists and the stored project is among
 * them. On OK, an auto-publish project that the reporting server lacks either blocks the OK or,
 * once confirmed, turns auto-publish off.
 */
package com.hcl.test.qs.internal.prefs.main;

import com.hcl.test.qs.internal.prefs.ServerSelector;
import com.hcl.test.qs.internal.prefs.util.IPreferenceAccessor;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.PublishAction;
import com.hcl.test.qs.status.IServerStatus;
import com.hcl.test.qs.status.ResourceMonitoringProjects;
import com.hcl.test.qs.status.ResourceMonitoringStatus;
import com.hcl.test.qs.status.ServerAvailabilityStatus;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.UnifiedReportingProjects;
import com.hcl.test.qs.status.UnifiedReportingStatus;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class GenericServerSelector extends ServerSelector {
	private static final String HQS_RM_PREFERENCES_PAGE = "com.hcl.test.qs.RMPreferencesPage";
	/**
	 * Warning area created in fillContents; hideOrShowRMWarning needs it to exist and to carry
	 * GridData.
	 */
	private Composite rmWarning;

	public GenericServerSelector(IPreferenceAccessor accessor, HQSPreferencesPage context) {
		super(accessor, context);
	}

	@Override
	public void fillContents(Composite content) {
		super.fillContents(content);

		rmWarning = new Composite(content, SWT.NONE);
		rmWarning.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		rmWarning.setLayout(new GridLayout());
		// This must follow setLayoutData, because hideOrShowRMWarning casts the layout data to
		// GridData.
		hideOrShowRMWarning(true);

		Link link = new Link(rmWarning, SWT.WRAP | SWT.LEFT);
		link.setText(Messages.QS_RM_PROJECT_TO_CARE_ABOUT);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// A width hint lets the wrapping link break its text into lines instead of asking for one
		// long row.
		gridData.widthHint = 500;
		link.setLayoutData(gridData);

		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The two nulls leave the displayed page ids and page data unspecified.
				PreferencesUtil.createPreferenceDialogOn(context.getShell(), HQS_RM_PREFERENCES_PAGE, null, null);
			}
		});
	}

	/**
	 * Setting exclude along with visibility makes the hidden warning take no grid space, and
	 * laying out just this control applies the change at once.
	 */
	private void hideOrShowRMWarning(boolean hide) {
		rmWarning.setVisible(!hide);
		((GridData) rmWarning.getLayoutData()).exclude = hide;
		rmWarning.getParent().layout(new Control[] { rmWarning });
	}

	@Override
	protected String getHostExample() {
		return Messages.QS_PREF_EXAMPLE;
	}

	@Override
	protected String getInvalidConnectionInformationMessage() {
		return Messages.QS_PREF_IGNORE_INFORMATION;
	}

	@Override
	protected String getInvalidConnectionConfirmationMessage() {
		return Messages.QS_PREF_IGNORE_VALIDATION;
	}

	private IPreferenceStore getPreferenceStore() {
		// The context field is typed by the superclass, so it is cast to reach the page's
		// preference store.
		return ((HQSPreferencesPage) context).getPreferenceStore();
	}

	/**
	 * An empty or null value means no server is set for that feature. For example, "" gives true
	 * and any host string gives false.
	 */
	private boolean isServerInherited(String serverPref) {
		String value = getPreferenceStore().getString(serverPref);
		if (value == null || value.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void setupServerChecks(ServerStatus status) {
		// The results of these get calls are unused, so only their effect on the status object
		// matters. Availability is always requested; the reporting and resource-monitoring pairs
		// are requested only for inherited servers.
		status.get(ServerAvailabilityStatus.class);

		if (isServerInherited("hqsReporting")) {
			status.get(UnifiedReportingStatus.class);
			status.get(UnifiedReportingProjects.class);
		}
		if (isServerInherited("hqsResourceMonitoring")) {
			status.get(ResourceMonitoringStatus.class);
			status.get(ResourceMonitoringProjects.class);
		}
	}

	@Override
	protected void setStatus(IServerStatus status) {
		super.setStatus(status);

		if (status instanceof ServerStatus) {
			hideOrShowRMWarning(true);
			if (isServerInherited("hqsResourceMonitoring")) {

				ResourceMonitoringStatus resourceMonitoringStatus = ((ServerStatus) status)
						.get(ResourceMonitoringStatus.class);
				if (resourceMonitoringStatus == null || !resourceMonitoringStatus.requiresProject()) {
					// having a resourceMonitoringStatus null does not make sense, but right now that happens...
				} else {
					String projectId = this.getResourceMonitoringProject();
					final boolean connected = status != null && status.isOK() && status instanceof ServerStatus;
					if (connected) {
						List<IPublishedProject> projects = ((ServerStatus) status).get(
								ResourceMonitoringProjects.class).getProjects();

						// A stored project counts as lost only when it is set and absent from the
						// server list.
						boolean hasLostProject = (projectId == null ? false
								: !projects.stream().anyMatch(p -> p.getId().equals(projectId)));

						// Cases: projects [A, B] show the warning whatever is stored; [A] with
						// stored X shows it; [A] with nothing stored keeps it hidden and A gets
						// stored below; an empty list shows it and stores nothing.
						if (projects.size() != 1 || hasLostProject) {
							hideOrShowRMWarning(false);
						}
						if (projectId == null && !projects.isEmpty()) {
							// No project chosen yet: default to the first one
							this.setResourceMonitoringProject(projects.get(0).getId());
						}
					}
				}
			}
		}
	}

	private void setResourceMonitoringProject(String projectId) {
		getPreferenceStore().setValue("hqsResourceMonitoringProject", projectId);
	}

	private String getResourceMonitoringProject() {
		String projectId = getPreferenceStore().getString("hqsResourceMonitoringProject");
		if (projectId == null || projectId.isEmpty()) {
			return null;
		} else {
			return projectId;
		}
	}

	/**
	 * Returns null when no project is stored or when the action parses to OFF, so the caller
	 * checks a project only while auto-publish is active.
	 */
	private String getAutopublishProject() {
		String projectId = getPreferenceStore().getString("autoPublishProject");
		if (projectId == null || projectId.isEmpty()) {
			return null;
		}
		PublishAction action = PublishAction
				.parse(getPreferenceStore().getString("autoPublishAction"));
		if (action == PublishAction.OFF) {
			return null;
		} else {
			return projectId;
		}
	}

	@Override
	protected boolean performOkWithStatusOk(ServerStatus status) {

		if (isServerInherited("hqsReporting")) {
			String projectId = this.getAutopublishProject();

			final boolean connected = status != null && status.isOK() && status instanceof ServerStatus;
			if (connected && projectId != null) {
				List<IPublishedProject> projects = status.get(
						UnifiedReportingProjects.class).getProjects();

				// Declining returns false. Accepting turns auto-publish off and resets the project
				// so the missing id is no longer referenced.
				if (!projects.stream().anyMatch(p -> p.getId().equals(projectId))) {
					if (!MessageDialog.openConfirm(context.getShell(), context.getTitle(),
							Messages.QS_UR_AUTO_PUBLISH_DISABLED)) {
						return false;
					} else {
						getPreferenceStore().setValue("autoPublishAction", PublishAction.OFF.toString());
						getPreferenceStore().setToDefault("autoPublishProject");
					}
				}
			}
		}
		return true;
	}
}
