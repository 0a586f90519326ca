/*
 * Provides the server selector for the Resource Monitoring page: it supplies that page's messages
 * and queues only the Resource Monitoring status check. ResourceMonitoringPreferencesPage
 * subclasses it to add project handling. The host example is taken from the main page's strings,
 * named in full because this package's Messages class shadows it.
 */
package com.hcl.test.qs.internal.prefs.rm;

import com.hcl.test.qs.internal.prefs.ServerSelector;
import com.hcl.test.qs.internal.prefs.util.IPreferenceAccessor;
import com.hcl.test.qs.internal.ui.ISelectorContext;
import com.hcl.test.qs.status.ResourceMonitoringStatus;
import com.hcl.test.qs.status.ServerStatus;

/**
 * {@link ServerSelector} for the server of Resource Monitoring service.
 */
public class ResourceMonitoringServerSelector extends ServerSelector {

  public ResourceMonitoringServerSelector(IPreferenceAccessor accessor, ISelectorContext context) {
    super(accessor, context);
  }

  @Override
  protected String getHostExample() {
    return com.hcl.test.qs.internal.prefs.main.Messages.QS_PREF_EXAMPLE;
  }

  @Override
  protected String getInvalidConnectionInformationMessage() {
    return Messages.RM_PREF_IGNORE_INFORMATION;
  }

  @Override
  protected String getInvalidConnectionConfirmationMessage() {
    return Messages.RM_PREF_IGNORE_VALIDATION;
  }

  @Override
  protected void setupServerChecks(ServerStatus status) {
    status.get(ResourceMonitoringStatus.class);
  }

}
