/*
 * Leaf requirement group for one monitoring source, named by the source title. For each observable
 * the builder reports as selected, it makes three candidates in the order mean, minimum, maximum,
 * each with its resource key and component name. A source with two selected observables therefore
 * offers six candidates. It has no sub-groups.
 */
package com.hcl.test.rm.service.ui.internal.requirements;

import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.service.execution.utils.RMSObservableBuilder;
import com.hcl.test.rm.service.execution.utils.RMSObservableInfo;
import com.ibm.rational.test.lt.requirements.model.IRequirementCandidate;
import com.ibm.rational.test.lt.requirements.model.IRequirementsGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents a Source as groups of requirements.
 * 
 */
public class RMSSourceRequirement implements IRequirementsGroup {
	private RMSourceInfo source;

	private List<RMSObservableRequirementCandidate> observableCandidates;

	public RMSSourceRequirement(RMSourceInfo source, RMDataCollectorInfo dataCollector) {
		this.source = source;
		// The collector title goes both to the builder and to each candidate, where it starts the
		// candidate's stat counter path.
		RMSObservableBuilder builder = new RMSObservableBuilder(source, dataCollector.getTitle());
		Collection<RMSObservableInfo> selectedObservables = builder.buildSelectedObservables();
		observableCandidates = new ArrayList<>(selectedObservables.size());
		for(RMSObservableInfo obs : selectedObservables) {
			observableCandidates.add(new RMSObservableRequirementCandidate(dataCollector.getTitle(), obs, "ResourceMonitorDataAggregator.AveForRun", "Mean")); //$NON-NLS-1$ //$NON-NLS-2$
			observableCandidates.add(new RMSObservableRequirementCandidate(dataCollector.getTitle(), obs, "ResourceMonitorDataAggregator.MinForRun", "Min")); //$NON-NLS-1$ //$NON-NLS-2$
			observableCandidates.add(new RMSObservableRequirementCandidate(dataCollector.getTitle(), obs, "ResourceMonitorDataAggregator.MaxForRun", "Max")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	@Override
	public String getGroupName() {
		return source.getTitle();
	}

	@Override
	public IRequirementsGroup[] getSubGroups() {
		return new IRequirementsGroup[0];
	}

	@Override
	public IRequirementCandidate[] getRequirementCandidates() {
		// Returns a new array on each call, in the order the constructor built.
		return observableCandidates.toArray(new RMSObservableRequirementCandidate[observableCandidates.size()]);
	}

}
