/*
 * Adds Resource Monitoring and Reporting behaviour to the shared server selector on the main
 * server page. It puts a hidden warning link under the inherited controls and queues service
 * checks only for the services whose own server preference is empty. When a status arrives,
 * setStatus compares the stored Resource Monitoring project with the server's project list. It
 * then shows the warning when the choice is unclear, and stores the first project if none is set.
 * On OK, performOkWithStatusOk checks the auto-publish project against the reporting projects. All
 * preference reads and writes go through the owning page's store, so the context must be an
 * HQSPreferencesPage.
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
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class GenericServerSelector extends ServerSelector {

  /**
   * Page id handed to PreferencesUtil when the warning link is clicked, so that page is the one
   * selected in the dialog.
   */
  private static final String HQS_RM_PREFERENCES_PAGE = "com.hcl.test.qs.RMPreferencesPage";

  /** Warning about the Resource Monitoring project */
  private Composite rmWarning;

  public GenericServerSelector(IPreferenceAccessor accessor, HQSPreferencesPage context) {
    super(accessor, context);
  }

  @Override
  public void fillContents(Composite content) {
    super.fillContents(content);

    // Built after the inherited controls so it sits below them in the parent's GridLayout; the
    // layout data must be a GridData before hideOrShowRMWarning runs, because that method casts
    // it.
    rmWarning = new Composite(content, SWT.NONE);
    rmWarning.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    rmWarning.setLayout(new GridLayout());
    hideOrShowRMWarning(true);

    Link link = new Link(rmWarning, SWT.WRAP | SWT.LEFT);
    link.setText(Messages.QS_RM_PROJECT_TO_CARE_ABOUT);
    GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
    // Without a width hint the SWT.WRAP link would ask for the full width of its message and widen
    // the page instead of wrapping.
    gridData.widthHint = 500;
    link.setLayoutData(gridData);

    link.addSelectionListener(
        new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            // No page filter and no page data are given, so only the page id decides which page is
            // selected.
            PreferencesUtil.createPreferenceDialogOn(
                context.getShell(), HQS_RM_PREFERENCES_PAGE, null, null);
          }
        });
  }

  /**
   * Setting exclude along with visibility removes the warning's space from the GridLayout; hiding
   * alone would leave a blank gap.
   */
  private void hideOrShowRMWarning(boolean hide) {
    rmWarning.setVisible(!hide);
    ((GridData) rmWarning.getLayoutData()).exclude = hide;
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

  /**
   * The cast holds because the constructor only accepts an HQSPreferencesPage as context; any
   * other context type would throw ClassCastException here.
   */
  private IPreferenceStore getPreferenceStore() {
    return ((HQSPreferencesPage) context).getPreferenceStore();
  }

  /**
   * A service inherits the main server when its own server preference is null or empty, e.g. ""
   * gives true and a host name gives false.
   */
  private boolean isServerInherited(String serverPref) {
    String value = getPreferenceStore().getString(serverPref);
    if (value == null || value.isEmpty()) {
      return true;
    }
    return false;
  }

  @Override
  protected void setupServerChecks(ServerStatus status) {
    // Return values are discarded, so these get calls are made for their effect on status;
    // availability is always queued, and each service's pair only when that service inherits.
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

    // The warning is hidden first so it reappears only if this status still calls for it.
    if (status instanceof ServerStatus) {
      hideOrShowRMWarning(true);

      if (isServerInherited("hqsResourceMonitoring")) {
        ResourceMonitoringStatus resourceMonitoringStatus =
            ((ServerStatus) status).get(ResourceMonitoringStatus.class);
        // The null guard covers a status that holds no Resource Monitoring check.
        if (resourceMonitoringStatus != null && resourceMonitoringStatus.requiresProject()) {
          String projectId = getResourceMonitoringProject();
          // The outer instanceof test already proved status is a non-null ServerStatus, so
          // connected comes down to status.isOK().
          boolean connected =
              status != null && status.isOK() && status instanceof ServerStatus;
          if (connected) {
            List<IPublishedProject> projects =
                ((ServerStatus) status).get(ResourceMonitoringProjects.class).getProjects();
            // True only when a project id is stored and none of the server's projects carries it;
            // with nothing stored it is false.
            boolean hasLostProject =
                projectId != null
                    && !projects.stream().anyMatch(p -> p.getId().equals(projectId));
            // With stored A: [A] keeps the warning hidden, while [A, B], [B] or [] show it.
            if (projects.size() != 1 || hasLostProject) {
              hideOrShowRMWarning(false);
            }

            // Writes straight to the store without waiting for OK; e.g. [A, B] with nothing stored
            // saves A, yet the warning stays shown because two projects exist.
            if (projectId == null && !projects.isEmpty()) {
              setResourceMonitoringProject(projects.get(0).getId());
            }
          }
        }
      }
    }
  }

  private void setResourceMonitoringProject(String projectId) {
    getPreferenceStore().setValue("hqsResourceMonitoringProject", projectId);
  }

  /**
   * Turns an empty string into null so callers only test for null.
   */
  private String getResourceMonitoringProject() {
    String projectId = getPreferenceStore().getString("hqsResourceMonitoringProject");
    if (projectId != null && !projectId.isEmpty()) {
      return projectId;
    }

    return null;
  }

  /**
   * Gives the auto-publish project only when one is stored and the auto-publish action is not OFF;
   * otherwise null.
   */
  private String getAutopublishProject() {
    String projectId = getPreferenceStore().getString("autoPublishProject");
    if (projectId != null && !projectId.isEmpty()) {
      PublishAction action = PublishAction.parse(getPreferenceStore().getString("autoPublishAction"));
      if (action == PublishAction.OFF) {
        return null;
      } else {
        return projectId;
      }
    }

    return null;
  }

  @Override
  protected boolean performOkWithStatusOk(ServerStatus status) {
    // The check only applies while Reporting inherits the main server, because only then were the
    // reporting projects queued in setupServerChecks.
    if (isServerInherited("hqsReporting")) {
      String projectId = getAutopublishProject();
      boolean connected = status != null && status.isOK() && status instanceof ServerStatus;
      if (connected && projectId != null) {
        List<IPublishedProject> projects =
            status.get(UnifiedReportingProjects.class).getProjects();
        // When the auto-publish project is not on the server, the user must confirm; declining
        // returns false, while accepting sets the action to OFF and resets the project preference
        // to its default.
        if (!projects.stream().anyMatch(p -> p.getId().equals(projectId))) {
          boolean confirmed =
              MessageDialog.openConfirm(
                  context.getShell(), context.getTitle(), Messages.QS_UR_AUTO_PUBLISH_DISABLED);
          if (!confirmed) {
            return false;
          }

          getPreferenceStore().setValue("autoPublishAction", PublishAction.OFF.toString());
          getPreferenceStore().setToDefault("autoPublishProject");
        }
      }

    }

    return true;
  }
}
