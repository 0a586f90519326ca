/*
 * Builds the preference page for the Resource Monitoring server, keyed by the same
 * "hqsResourceMonitoring" preference that GenericServerSelector reads to decide inheritance. An
 * anonymous ResourceMonitoringServerSelector receives each status and records whether the server
 * requires a project. It shows or hides the extra group with the project selector to match, and
 * forwards the status to that selector. Project checks are queued along with the server checks,
 * and on OK the project selector is consulted only when a project is required.
 */
package com.hcl.test.qs.internal.prefs.rm;

import com.hcl.test.qs.internal.prefs.HQSServicePreferencesPage;
import com.hcl.test.qs.internal.prefs.ServerSelector;
import com.hcl.test.qs.internal.prefs.util.IPreferenceAccessor;
import com.hcl.test.qs.status.IServerStatus;
import com.hcl.test.qs.status.ResourceMonitoringStatus;
import com.hcl.test.qs.status.ServerStatus;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ResourceMonitoringPreferencesPage extends HQSServicePreferencesPage {

  private final ResourceMonitoringProjectSelector projectSelector =
      new ResourceMonitoringProjectSelector(this);

  /**
   * Starts false, so the extra group is hidden until a status reports that a project is required;
   * only the selector's setStatus changes it.
   */
  protected boolean requiresProject;

  private Composite extraGroup;

  public ResourceMonitoringPreferencesPage() {
    super("hqsResourceMonitoring", "hqsServer");
  }

  @Override
  protected String getCSHelpId() {
    return "com.hcl.test.hqs.prefs_server";
  }

  @Override
  protected ServerSelector createSelector(IPreferenceAccessor accessor) {
    return new ResourceMonitoringServerSelector(accessor, this) {

      @Override
      protected void setStatus(IServerStatus status) {
        super.setStatus(status);

        if (status instanceof ServerStatus) {
          ResourceMonitoringStatus rmStatus =
              ((ServerStatus) status).get(ResourceMonitoringStatus.class);
          // Relies on the ResourceMonitoringStatus queued in setupServerChecks being present in
          // the status.
          boolean newRequiresProject = rmStatus.requiresProject();
          if (newRequiresProject != requiresProject) {
            requiresProject = newRequiresProject;
            // A status may arrive before fillExtra builds the group; in that case fillExtra
            // applies the current requiresProject when it creates it.
            if (extraGroup != null) {
              extraGroup.setVisible(requiresProject);
            }
          }
        }
        // Also runs for a status that is not a ServerStatus once a project is required; the
        // project selector then disables its controls because it is not connected.
        if (requiresProject) {
          projectSelector.setStatus(status);
        }
      }

      @Override
      protected void setupServerChecks(ServerStatus status) {
        super.setupServerChecks(status);

        projectSelector.setupServerChecks(status);
      }

      @Override
      protected boolean performOkWithStatusOk(ServerStatus status) {
        // Replaces the inherited behaviour: with no project required OK always succeeds, otherwise
        // it fails when no project is selected.
        if (requiresProject) {
          if (!projectSelector.performOkWithStatusOk(status)) {
            return false;
          }
        }

        return true;
      }
    };
  }

  @Override
  protected void fillExtra(Composite parent) {
    extraGroup = new Composite(parent, SWT.NONE);
    extraGroup.setLayoutData(new GridData(SWT.FILL, 1, true, false));
    extraGroup.setLayout(new GridLayout());
    // Uses whatever requiresProject holds when the group is built.
    extraGroup.setVisible(requiresProject);

    Label sep = new Label(extraGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
    sep.setLayoutData(new GridData(SWT.FILL, 1, true, false));

    projectSelector.fillContents(extraGroup);
  }

  @Override
  protected void performDefaults() {
    super.performDefaults();
    // Server defaults are restored first, then the project choice is cleared.
    projectSelector.performDefaults();
  }

  @Override
  public void load() {
    super.load();

    // Re-enables the project controls; the next status disables them again if the server is not
    // reachable.
    projectSelector.load();
  }
}
