package com.hcl.test.rm.service.ui.internal;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSource;
import com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode;
import com.hcl.test.rm.service.ui.Activator;
import com.ibm.rational.common.test.editor.framework.extensions.ModelErrorChecker;
import com.ibm.rational.test.common.models.behavior.CBActionElement;
import com.ibm.rational.test.common.schedule.CommonSchedule;
import com.ibm.rational.test.lt.core.logging.PDLog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * This class check the validity of Resource monitoring service options.
 * </p>
 * 
 * 
 */
public class RMSOptionsErrorChecker extends ModelErrorChecker {

    public static final String OBSOLETE_SOURCE_MARKER = "isObsolete";

    /**
     * <p>
     * Check <code>RMServiceOptions</code> to see if there is an error.
     * </p>
     */
    public boolean hasErrors(CBActionElement element) {
        // The cast assumes this checker only runs in an editor whose test is a CommonSchedule.
        // Errors and warnings are attached to the schedule, not the element.
        CommonSchedule schedule = (CommonSchedule) getTestEditor().getTest();

        int nbErrors = 0;

        RMServiceOptions options = (RMServiceOptions) element;

        if (options.isEnableResourceMonitoring()) {

            if (options.getSelectionMode().equals(RMSourceSelectionMode.LIST_OF_SOURCES)) {
                List<RMSourceInfo> sources = getSourcesFromRMS();
                // An empty list alone is not an error. A null list means the fetch failed, so no
                // schedule source below is checked for obsolescence.
                if (sources != null && sources.size() == 0 && QSIntegration.INSTANCE.getResourceMonitoringInstance() == null) {
                    createError(schedule, Messages.RMSOptionsErrorChecker_RMS_Prefs_Unset_Error_Message);
                    nbErrors++;
                } else {

                    EList<RMSource> schedSources = options.getSources();
                    if (schedSources == null || schedSources.isEmpty()) {
                        createWarning(schedule, Messages.RMSOptionsErrorChecker_RMS_No_Sources_Added);
                        nbErrors++;
                    } else if (sources != null) {
                        // The marker is set or cleared on every check that fetched the sources, so it
                        // reflects the latest source list. Clearing it removes a flag left by an earlier check.
                        for (RMSource rmSource : schedSources) {
                            if (!sourceStillExists(rmSource, sources)) {
                                rmSource.setTempAttribute(OBSOLETE_SOURCE_MARKER, true);
                                createWarning(schedule, NLS.bind(Messages.RMSOptionsErrorChecker_Source_No_Longer_Exists_Warning, rmSource.getTitle()));
                                nbErrors++;
                            } else {
                                rmSource.unsetTempAttribute(OBSOLETE_SOURCE_MARKER);
                            }
                        }
                    }
                }
            } else {
                // In tag mode, a missing instance and missing tags are checked separately, so both
                // warnings can appear together.
                if (QSIntegration.INSTANCE.getResourceMonitoringInstance() == null) {
                    createWarning(schedule, Messages.RMSOptionsErrorChecker_RMS_Prefs_Unset_Error_Message);
                    nbErrors++;
                }
                List<String> tags = options.getTags().getTags();
                if (tags == null || tags.isEmpty()) {
                    createWarning(schedule, Messages.RMSOptionsErrorChecker_RMS_No_Tags_Defined);
                    nbErrors++;
                }
            }
        }

        // Warnings count too, so this returns true when only warnings were created.
        if (nbErrors > 0) {
            return true;
        }

        return false;
    }

    private boolean sourceStillExists(RMSource rmSource, List<RMSourceInfo> sources) {
        // Sources match by id alone. A changed title does not make a source obsolete.
        return sources.stream().anyMatch(s -> s.getSourceId().equals(rmSource.getSourceId()));
    }

    /**
     * Retrieve sources from RMS service
     * @return List of RMSourceInfo
     */
    private List<RMSourceInfo> getSourcesFromRMS() {
        // It returns an empty list when no instance is configured, and null when the fetch throws
        // IOException, so callers must check for null before calling size().
        List<RMSourceInfo> sources = Collections.emptyList();

        RMSInstance instance = QSIntegration.INSTANCE.getResourceMonitoringInstance();
        if (instance != null) {
            IResourceMonitoringServices service = instance.getResourceMonitoringServices();
            try {
                sources = service.getAllSources(new NullProgressMonitor());
            } catch (IOException e) {
                sources = null;
                // Log error without notifying user
                PDLog.INSTANCE.log(Activator.getDefault(), "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION",
                        69, e);
                Activator.getDefault().logError("RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
            }
        } else {
            // Log error without notifying user
            PDLog.INSTANCE.log(Activator.getDefault(), "RMSE0002W_RESOURCE_MONITORING_SERVICE_MISSING", 49);
            Activator.getDefault().logError("RMSE0002W_RESOURCE_MONITORING_SERVICE_MISSING");
        }
        return sources;
    }

}
