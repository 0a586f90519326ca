/*
 * Builds the auto-publish part of a preference page: a read-only combo that picks a PublishAction,
 * a registry project selector backed by ProjectModel, and a report-name selector, all persisted in
 * the page's preference store under "autoPublishAction", "autoPublishProject" and one boolean per
 * report name. Server status arriving through setStatus fills ProjectModel with the server's
 * projects and reselects the stored project id. On OK, performOkWithStatusOk first creates the
 * chosen project on the registry if it has no id, then saves the project id, the action and the
 * report flags. fillContents must run before load, setStatus or performDefaults, because those
 * touch the widgets it creates.
 */
package com.hcl.test.qs.internal.prefs.ur;

import com.hcl.test.qs.internal.ui.DialogRunnableWithProgress;
import com.hcl.test.qs.internal.ui.ISelectorContext;
import com.hcl.test.qs.internal.ui.PublishUtil;
import com.hcl.test.qs.internal.ui.PublishedReportsSelector;
import com.hcl.test.qs.internal.ui.RegistryProjectSelector;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.PublishAction;
import com.hcl.test.qs.status.IServerStatus;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.UnifiedReportingProjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UnifiedReportingOptionsSelector implements ISelectorContext {
	/**
	 * Minimal project value used for a project just created on the registry, so it can join the
	 * available list with its new id.
	 */
	private static class PublishedProject implements IPublishedProject {
		private String projectName;
		private String projectId;

		public PublishedProject(String projectName, String projectId) {
			this.projectName = projectName;
			this.projectId = projectId;
		}

		@Override
		public String getName() {
			return projectName;
		}

		@Override
		public String getId() {
			return projectId;
		}

	}
	/**
	 * Selection state shared with RegistryProjectSelector: the projects offered, whether new ones
	 * may be created, and the current choice.
	 */
	private static class ProjectModel implements RegistryProjectSelector.IProjectModel {

		private boolean canCreateProjects;
		private List<IPublishedProject> availableProjects;
		private IPublishedProject project;

		/**
		 * A null status yields an empty list with creation disallowed; in either case the previous
		 * selection is cleared and has to be set again.
		 */
		public void setStatus(UnifiedReportingProjects projectsStatus) {
			if (projectsStatus != null) {
				availableProjects = projectsStatus.getProjects();
				canCreateProjects = projectsStatus.getRegistry().canCreateProjects();
			} else {
				availableProjects = Collections.emptyList();
				canCreateProjects = false;
			}
			project = null;
		}

		private void addAndSelectProject(String projectName, String projectId) {
			project = new PublishedProject(projectName, projectId);
			
			// Copies before adding, so an immutable list such as the empty list from setStatus can
			// grow, and the list held by the status object stays unchanged.
			availableProjects = new ArrayList<>(availableProjects);
			availableProjects.add(project);
		}

		public void setSelectedProjectId(final String id) {
			setSelectedProject(id == null ? null : p -> p.getId().equals(id));
		}

		/**
		 * Falls back to the first available project when the predicate is null or matches nothing,
		 * so the result is null only when the list is empty.
		 */
		private void setSelectedProject(Predicate<? super IPublishedProject> p) {
			IPublishedProject publishedProject = null;
			if (p != null) {
				publishedProject = availableProjects.stream() //
						.filter(p) //
						.findFirst() //
						.orElse(null);
			}
			if (publishedProject == null) {
				publishedProject = availableProjects.stream() //
						.findFirst() //
						.orElse(null);
			}
			setProject(publishedProject);
		}

		@Override
		public void setProject(IPublishedProject project) {
			this.project = project;
		}

		@Override
		public List<IPublishedProject> getAvailableProjects() {
			return availableProjects;
		}

		@Override
		public IPublishedProject getProject() {
			return project;
		}

		@Override
		public boolean canCreateProject() {
			return canCreateProjects;
		}
	}

	protected final PreferencePage context;

	private final ProjectModel projectModel;

	protected RegistryProjectSelector projectSelector;
	/**
	 * Combo items come from PublishAction.labels(), and the selection index and ordinal() are used
	 * interchangeably, so labels() must list the actions in values() order.
	 */
	protected Combo autoPublishCombo;
	private Label publishProjectLabel;
	/**
	 * Null when no stored or selected action; null is not OFF, so the selectors stay enabled in
	 * that case.
	 */
	protected PublishAction autoPublishAction;
	private Label autoPublishLabel;
	
	private final PublishedReportsSelector reportsSelector;

	public UnifiedReportingOptionsSelector(PreferencePage context) {
		this.context = context;

		projectModel = new ProjectModel();
		projectSelector = new RegistryProjectSelector(projectModel, this);
		
		reportsSelector = new PublishedReportsSelector(true, this);
		// Every known report name is offered; a mutable copy is passed rather than the array
		// itself.
		ArrayList<String> reports = new ArrayList<>(Arrays.asList(IReportDetails.REPORT_NAMES));
		reportsSelector.setAvailableReportNames(reports );
	}

	public void fillContents(Composite content) {

		Composite autoComposite = new Composite(content, SWT.NONE);
		// Two columns for the auto-publish label and combo; the second composite uses three for
		// the project and reports rows, and zero margins keep both aligned with the parent.
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		autoComposite.setLayout(gl);
		autoComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		fillAutoPublish(autoComposite);

		Composite composite = new Composite(content, SWT.NONE);
		gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		composite.setLayout(gl);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		fillProjectSelector(composite);
		fillReportsSelector(composite);
	}

	private void fillReportsSelector(Composite content) {
		Label l = new Label(content, SWT.NONE);
		l.setText(Messages.REPORTS_LABEL);
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		
		reportsSelector.fillContent(content);
	}

	private void fillAutoPublish(Composite parent) {
		autoPublishLabel = new Label(parent, SWT.NONE);
		autoPublishLabel.setText(Messages.AUTO_PUBLISH);
		autoPublishLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		autoPublishCombo = new Combo(parent, SWT.READ_ONLY);
		autoPublishCombo.setItems(PublishAction.labels());
		autoPublishCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Example: picking the item at index i sets values()[i], and picking OFF disables
				// both dependent selectors.
				autoPublishAction = PublishAction.values()[autoPublishCombo.getSelectionIndex()];
				projectSelector.setEnabled(autoPublishAction != PublishAction.OFF);
				reportsSelector.setEnabled(autoPublishAction != PublishAction.OFF);
			}
		});
		autoPublishAction = PublishAction.parse(context.getPreferenceStore().getString("autoPublishAction"));
		updateAutoPublishCombo();
	}

	private void updateAutoPublishCombo() {
		// Null maps to -1, which matches no combo item.
		int index = autoPublishAction == null ? -1 : autoPublishAction.ordinal();
		autoPublishCombo.select(index);
		projectSelector.setEnabled(autoPublishAction != PublishAction.OFF);
		reportsSelector.setEnabled(autoPublishAction != PublishAction.OFF);
	}

	private void fillProjectSelector(Composite parent) {
		publishProjectLabel = new Label(parent, SWT.WRAP);
		publishProjectLabel.setText(Messages.UR_PREF_PROJECT);
		publishProjectLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		projectSelector.fillContent(parent);
	}

	public void performDefaults() {
		autoPublishAction = PublishAction.parse(context.getPreferenceStore().getDefaultString("autoPublishAction"));
		updateAutoPublishCombo();

		// Drops the selected project; the stored project id is only rewritten on the next OK with
		// a project chosen.
		projectModel.setProject(null);
		restoreDefaultsReportsSelectorPreferences();
		
		projectSelector.update();
	}


	public void load() {
		autoPublishAction = PublishAction.parse(context.getPreferenceStore().getString("autoPublishAction"));
		updateAutoPublishCombo();
		
		projectSelector.setEnabled(autoPublishAction != PublishAction.OFF);
		reportsSelector.setEnabled(autoPublishAction != PublishAction.OFF);

		// Reports are restored after the action so the selector content matches the stored
		// booleans.
		loadReportsSelectorPreferences();
	}

	protected boolean performOkWithStatusOk(ServerStatus status) {
		// With OFF, the stored project is left as it was, while the action and report flags are
		// still saved below.
		if (autoPublishAction != PublishAction.OFF) {
			IPublishedProject project = projectModel.getProject();
			if (project != null) {
				String projectName = project.getName();
				String projectId = project.getId();
				// A project without an id is created on the registry by name before an id can be
				// stored.
				if (projectId == null) {
					IResultsRegistry registry = status.get(UnifiedReportingProjects.class).getRegistry();
					projectId = createProject(projectName, registry);
					if (projectId == null) {
						// Remote error, error message displayed, return to user.
						return false;
					}
					projectId = PublishUtil.extractId(projectId);

					// The new project now carries an id, so a later OK stores it directly instead
					// of creating it again.
					projectModel.addAndSelectProject(projectName, projectId);
					projectSelector.update();
				}
				context.getPreferenceStore().setValue("autoPublishProject",
						projectId);
			}
		}
		context.getPreferenceStore().setValue("autoPublishAction",
				autoPublishAction != null ? autoPublishAction.toString() : null);
		
		saveReportsSelectorPreferences();
		
		return true;
	}

	protected void setupServerChecks(ServerStatus status) {
		// The result is discarded; the call is made only for its effect on status, before
		// setStatus and performOkWithStatusOk read the same UnifiedReportingProjects entry.
		status.get(UnifiedReportingProjects.class);
	}

	protected void setStatus(IServerStatus status) {
		// Connected only for a non-null, OK ServerStatus; otherwise the controls are disabled and
		// the project model keeps its previous contents.
		boolean connected = status != null && status.isOK() //
				&& status instanceof ServerStatus;
		setAutoPublishEnabled(connected);
		if (connected) {
			UnifiedReportingProjects projectsStatus = ((ServerStatus) status).get(UnifiedReportingProjects.class);
			projectModel.setStatus(projectsStatus);
			projectModel.setSelectedProjectId(context.getPreferenceStore().getString("autoPublishProject"));
			projectSelector.update();
		}
	}

	private void setAutoPublishEnabled(boolean enabled) {
		autoPublishLabel.setEnabled(enabled);
		autoPublishCombo.setEnabled(enabled);
		publishProjectLabel.setEnabled(enabled);
		// The project selector needs both a connection and an action other than OFF; the report
		// selector depends on the action alone.
		projectSelector.setEnabled(enabled && autoPublishAction != PublishAction.OFF);
		reportsSelector.setEnabled(autoPublishAction != PublishAction.OFF);
	}

	protected final void run(DialogRunnableWithProgress.UnsafeRunnable runnable) {
		DialogRunnableWithProgress.run(runnable, context.getShell());
	}

	protected String createProject(String name, IResultsRegistry registry) {
		// One-element array because the lambda cannot assign a local; it stays null unless
		// postProject returns a value, and that null is reported to the user before being
		// returned.
		String[] projectId = new String[1];
		run(pm -> {
			projectId[0] = registry.postProject(name, pm);
		});
		if (projectId[0] == null) {
			MessageDialog.openError(context.getShell(),
					context.getTitle(), Messages.UR_PREF_PROJECT_CREATE_ERR);
		}
		return projectId[0];
	}

	@Override
	public void contentChanged(Object selector, boolean userInitiated) {
		// With OFF there is no project to check, so validation messages are not raised.
		if (autoPublishAction != PublishAction.OFF) {
			projectSelector.validate(userInitiated);
		}
	}

	@Override
	public void setMessage(String message, int severity) {
		context.setMessage(message, severity);
	}

	@Override
	public Shell getShell() {
		return context.getShell();
	}

	@Override
	public String getTitle() {
		return context.getTitle();
	}

	@Override
	public IRunnableContext getRunnableContext() {
		// This context offers no runnable context; long work goes through run and
		// DialogRunnableWithProgress with the page's shell instead.
		throw new UnsupportedOperationException();
	}
	
	private void loadReportsSelectorPreferences() {
		// Starts from all names and removes those stored as false; example with names A, B, C
		// where only B is false gives [A, C], still in REPORT_NAMES order.
		ArrayList<String> selection = new ArrayList<>(Arrays.asList(IReportDetails.REPORT_NAMES));
		IPreferenceStore preferenceStore = context.getPreferenceStore();
		for (String reportName : IReportDetails.REPORT_NAMES) {
			if (!preferenceStore.getBoolean(reportName)) {
				selection.remove(reportName);
			}
		}
		reportsSelector.setSelection(selection);
	}
	
	private void restoreDefaultsReportsSelectorPreferences() {
		ArrayList<String> selection = new ArrayList<>(Arrays.asList(IReportDetails.REPORT_NAMES));
		// Keeps each report name whose default boolean is true, in REPORT_NAMES order.
		reportsSelector.setSelection(selection.stream().filter(s -> context.getPreferenceStore().getDefaultBoolean(s)).collect(Collectors.toList()));
	}
	
	protected void saveReportsSelectorPreferences() {
		Collection<String> selection = reportsSelector.getSelection();
		IPreferenceStore store = context.getPreferenceStore();
		// Writes one flag per known name, so selected names outside REPORT_NAMES are never stored.
		for (String reportName : IReportDetails.REPORT_NAMES) {
			store.setValue(reportName, selection.contains(reportName));
		}
	}
}
