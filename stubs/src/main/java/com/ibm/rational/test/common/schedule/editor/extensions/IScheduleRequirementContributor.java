/*
 * Stand-in for the host workbench's contributor of performance requirement candidates to a
 * schedule's requirements page.
 */
package com.ibm.rational.test.common.schedule.editor.extensions;

import com.ibm.rational.test.common.schedule.CommonSchedule;
import com.ibm.rational.test.lt.requirements.model.IRequirementsGroup;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IScheduleRequirementContributor {
	/** The group of candidates for the schedule, or null when it has none. */
	IRequirementsGroup getRequirementCandidates(CommonSchedule schedule, IProgressMonitor pm);
}
