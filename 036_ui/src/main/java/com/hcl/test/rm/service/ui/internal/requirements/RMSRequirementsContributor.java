/*
 * Schedule extension that offers resource monitoring requirements. It contributes a requirements
 * tree only when the schedule has RMServiceOptions with monitoring enabled and sources chosen as
 * an explicit list. In every other case it returns null.
 */
package com.hcl.test.rm.service.ui.internal.requirements;

import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode;
import com.ibm.rational.test.common.schedule.CommonSchedule;
import com.ibm.rational.test.common.schedule.editor.extensions.IScheduleRequirementContributor;
import com.ibm.rational.test.lt.requirements.model.IRequirementsGroup;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Contributor of requirements to the schedule
 * 
 */
public class RMSRequirementsContributor implements IScheduleRequirementContributor {

	@Override
	public IRequirementsGroup getRequirementCandidates(CommonSchedule schedule, IProgressMonitor pm) {
		
		RMServiceOptions options = (RMServiceOptions) schedule.getOptions(RMServiceOptions.class.getName());

		if (options != null && options.isEnableResourceMonitoring() && options.getSelectionMode() == RMSourceSelectionMode.LIST_OF_SOURCES) {
				// Building the root queries the monitoring service right away, using the given
				// progress monitor.
				return new RMSRequirementsRoot(pm, options);
		}

		return null;
	}
}
