/*
 * Validates a schedule's resource monitoring options and reports problems as warnings or errors on
 * the schedule, returning true when at least one was reported. When monitoring is disabled nothing
 * is checked. In list-of-sources mode it fetches the current sources from the resource monitoring
 * service, flags each schedule source whose ID is absent with a temporary obsolete marker, and
 * clears the marker on sources still found. In tag mode it checks only that an instance is
 * configured and that tags exist.
 */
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

public class RMSOptionsErrorChecker extends ModelErrorChecker {

	public static final String OBSOLETE_SOURCE_MARKER = "isObsolete"; //$NON-NLS-1$

	public boolean hasErrors(CBActionElement element) {
		// Both casts assume the editor's test is a schedule and the element is an
		// RMServiceOptions; any other type throws ClassCastException.
		CommonSchedule schedule = (CommonSchedule) getTestEditor().getTest();

		int nbErrors = 0;

		// Make sure that the RMS instance is set.
		RMServiceOptions options = (RMServiceOptions) element;
		if(options.isEnableResourceMonitoring()) {
			
			if(options.getSelectionMode().equals(RMSourceSelectionMode.LIST_OF_SOURCES)) {
				// List of sources in the schedule is deprecated
				createWarning(schedule, Messages.RMSOptionsErrorChecker_RMS_Sources_References_Deprecated);
				// The deprecation warning always counts, so list mode always returns true, even
				// when every source is valid.
				nbErrors++;
				
				// Queried once per check, so every schedule source is compared against the same
				// list.
				List<RMSourceInfo> sources = getSourcesFromRMS();

				// A null list means the request failed, so no source is checked for obsolescence.
				if( sources != null && sources.size() == 0 && QSIntegration.INSTANCE.getResourceMonitoringInstance() == null ) {
					// Reached only when no instance is configured. An instance that answers with
					// zero sources falls through instead, and every schedule source is then marked
					// obsolete.
					createError(schedule, Messages.RMSOptionsErrorChecker_RMS_Prefs_Unset_Error_Message );				
					nbErrors++;			
				} else {
					EList<RMSource> schedSources = options.getSources();
					// Reached both when a list came back and when the request failed; an empty
					// schedule list is warned about either way.
					if( schedSources == null || schedSources.isEmpty() ) {
						createWarning(schedule, Messages.RMSOptionsErrorChecker_RMS_No_Sources_Added);				
						nbErrors++;		
					} else if( sources != null ) {
						// Example: the service returns IDs A and B and the schedule holds A and C.
						// A has its marker unset, while C is marked and warned about by title,
						// adding one to the count.
						for(RMSource rmSource : schedSources) {
							if(!sourceStillExists(rmSource, sources)) {
								// Set on each check where the ID is missing and removed when it is
								// found again, so the marker follows the latest service answer.
								rmSource.setTempAttribute(OBSOLETE_SOURCE_MARKER, true);
								createWarning(schedule,NLS.bind(Messages.RMSOptionsErrorChecker_Source_No_Longer_Exists_Warning, rmSource.getTitle()));	
								nbErrors++;
							} else {
								rmSource.unsetTempAttribute(OBSOLETE_SOURCE_MARKER);
							}
						}
					}
				}
			} else {
				// Sources are obtained based on tags
				if( QSIntegration.INSTANCE.getResourceMonitoringInstance() == null ) {
					// In tag mode a missing instance is only a warning, unlike the error in list
					// mode, and the tag check below still runs.
					createWarning(schedule, Messages.RMSOptionsErrorChecker_RMS_Prefs_Unset_Error_Message );	
					nbErrors++;	
				}
				
				List<String> tags = options.getTags().getTags();
				if( tags == null || tags.isEmpty() ) {
					createWarning(schedule, Messages.RMSOptionsErrorChecker_RMS_No_Tags_Defined );
					nbErrors++;
				}
			}
		}
		
		if(nbErrors > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Matches on source ID alone, using equals, so titles play no part in deciding whether a
	 * source still exists.
	 */
	private boolean sourceStillExists(RMSource rmSource, List<RMSourceInfo> sources) {
		return sources.stream().anyMatch(s->s.getSourceId().equals(rmSource.getSourceId()));
	}

	private List<RMSourceInfo> getSourcesFromRMS() {
		// Returns an empty list when there is no instance, and null when the request fails.
		// Failures are logged, not thrown.
		List<RMSourceInfo> sources = Collections.emptyList();
		RMSInstance instance = QSIntegration.INSTANCE.getResourceMonitoringInstance();
		if(instance != null) {
			IResourceMonitoringServices service = instance.getResourceMonitoringServices();
			try {
				sources = service.getAllSources(new NullProgressMonitor());
			} catch (IOException e) {
				// The IOException is not rethrown; it is recorded both through PDLog and in the
				// plug-in error log under the same key.
				sources = null;
				PDLog.INSTANCE.log(Activator.getDefault(), "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", 69, e);
				Activator.getDefault().logError("RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION",e); //$NON-NLS-1$
			}
		} else {
			// Each check made without an instance writes these log entries again.
			PDLog.INSTANCE.log(Activator.getDefault(), "RMSE0002W_RESOURCE_MONITORING_SERVICE_MISSING", 49);
			Activator.getDefault().logError("RMSE0002W_RESOURCE_MONITORING_SERVICE_MISSING"); //$NON-NLS-1$
		}
		return sources;
	}

}
