/*
 * Runs the Resource Monitoring project choice: a label plus a RegistryProjectSelector backed by
 * the private ProjectModel. A status from the server selector enables the controls when connected,
 * loads the server's projects into the model, and preselects the stored id or else the first
 * project. On OK the chosen project's id is written to "hqsResourceMonitoringProject" in the
 * context page's store. As the inner selector's ISelectorContext, it passes messages, shell and
 * title on to the preference page.
 */
package com.hcl.test.qs.internal.prefs.rm;

import com.hcl.test.qs.internal.ui.DialogRunnableWithProgress;
import com.hcl.test.qs.internal.ui.ISelectorContext;
import com.hcl.test.qs.internal.ui.RegistryProjectSelector;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.status.IServerStatus;
import com.hcl.test.qs.status.ResourceMonitoringProjects;
import com.hcl.test.qs.status.ResourceMonitoringStatus;
import com.hcl.test.qs.status.ServerStatus;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ResourceMonitoringProjectSelector implements ISelectorContext {

  /** Context of this controller */
  protected final PreferencePage context;

  private final ProjectModel projectModel;

  /**
   * Created in the constructor, but its widgets exist only after fillContents.
   */
  protected RegistryProjectSelector projectSelector;

  /**
   * Label of the project selector
   */
  private Label rmProjectLabel;

  public ResourceMonitoringProjectSelector(PreferencePage context) {
    this.context = context;

    this.projectModel = new ProjectModel();
    this.projectSelector = new RegistryProjectSelector(projectModel, this);
  }

  public void fillContents(Composite content) {
    Composite composite = new Composite(content, SWT.NONE);
    // Two columns put the label and the selector side by side; zero margins line the row up with
    // the surrounding controls.
    GridLayout gl = new GridLayout(2, false);
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    composite.setLayout(gl);
    composite.setLayoutData(new GridData(SWT.FILL, 1, true, false));

    fillProjectSelector(composite);
  }

  /**
   * Creates the controls in the Project section
   *
   * @param parent
   *            the parent composite
   */
  private void fillProjectSelector(Composite parent) {
    rmProjectLabel = new Label(parent, SWT.WRAP);
    rmProjectLabel.setText(Messages.RM_PREF_PROJECT);
    rmProjectLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

    projectSelector.fillContent(parent);
  }

  public void performDefaults() {
    // Clears only the selection and keeps the available list; nothing is written to the store
    // until OK.
    projectModel.setProject(null);
    projectSelector.update();
  }

  public void load() {
    projectSelector.setEnabled(true);
  }

  /**
   * Returns false when nothing is selected, e.g. when the server listed no projects, and that
   * refusal blocks OK on the Resource Monitoring page.
   */
  protected boolean performOkWithStatusOk(ServerStatus status) {
    IPublishedProject project = projectModel.getProject();
    if (project != null) {
      String projectId = project.getId();
      context.getPreferenceStore().setValue("hqsResourceMonitoringProject", projectId);
      return true;
    }

    return false;
  }

  protected void setupServerChecks(ServerStatus status) {
    // Queues the project list so that setStatus can read it from the returned status.
    status.get(ResourceMonitoringProjects.class);
  }

  protected void setStatus(IServerStatus status) {
    boolean connected = status instanceof ServerStatus && status.isOK();
    setProjectSelectorEnabled(connected);
    if (connected) {
      ResourceMonitoringStatus rmStatus =
          ((ServerStatus) status).get(ResourceMonitoringStatus.class);
      // The model is refilled only when the server requires a project; otherwise it keeps its
      // previous list.
      if (rmStatus.requiresProject()) {
        ResourceMonitoringProjects projectsStatus =
            ((ServerStatus) status).get(ResourceMonitoringProjects.class);
        projectModel.setStatus(projectsStatus);
        // An empty stored value matches no project, so the model falls back to the first one; e.g.
        // "" with [A, B] selects A.
        projectModel.setSelectedProjectId(
            context.getPreferenceStore().getString("hqsResourceMonitoringProject"));
        projectSelector.update();
      }
    }
  }

  private void setProjectSelectorEnabled(boolean enabled) {
    // The label is null until fillContents runs, so only the selector is toggled before that.
    if (rmProjectLabel != null) {
      rmProjectLabel.setEnabled(enabled);
    }
    projectSelector.setEnabled(enabled);
  }

  /**
   * Runs the given runnable with a progress dialog on the context's shell.
   */
  protected final void run(DialogRunnableWithProgress.UnsafeRunnable runnable) {
    DialogRunnableWithProgress.run(runnable, context.getShell());
  }

  @Override
  public void contentChanged(Object selector, boolean userInitiated) {
    projectSelector.validate(userInitiated);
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
    // This context provides no runnable context and throws if one is requested.
    throw new UnsupportedOperationException();
  }

  /**
   * availableProjects stays null until the first setStatus, so setStatus must come before
   * setSelectedProjectId.
   */
  private static class ProjectModel implements RegistryProjectSelector.IProjectModel {

    private List<IPublishedProject> availableProjects;
    private IPublishedProject project;

    public void setStatus(ResourceMonitoringProjects projectsStatus) {
      if (projectsStatus != null) {
        availableProjects = projectsStatus.getProjects();
      } else {
        availableProjects = Collections.emptyList();
      }

      // Drops the previous selection so a project from an earlier server list is not kept.
      this.project = null;
    }

    public void setSelectedProjectId(String id) {
      // A null id means no predicate, which selects the first available project.
      setSelectedProject(id == null ? null : (p) -> p.getId().equals(id));
    }

    /**
     * With [A, B]: id B gives B, an unknown id C falls back to A, and an empty list gives null.
     */
    private void setSelectedProject(Predicate<? super IPublishedProject> p) {
      IPublishedProject project = null;
      if (p != null) {
        project = availableProjects.stream().filter(p).findFirst().orElse(null);
      }

      if (project == null) {
        project = availableProjects.stream().findFirst().orElse(null);
      }

      setProject(project);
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
    public boolean wouldAllowCreateProject() {
      // Reports that creating a project is not allowed from this selector.
      return false;
    }
  }
}
