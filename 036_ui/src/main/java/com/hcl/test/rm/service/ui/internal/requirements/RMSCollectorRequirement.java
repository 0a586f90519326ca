/*
 * Requirement group for one data collector, named by the collector's title. Its sub-groups are one
 * RMSSourceRequirement per source, and it offers no candidates directly.
 */
package com.hcl.test.rm.service.ui.internal.requirements;

import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMSourceInfo;
import com.ibm.rational.test.lt.requirements.model.IRequirementCandidate;
import com.ibm.rational.test.lt.requirements.model.IRequirementsGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a Data Collector as groups of requirements
 * 
 */
public class RMSCollectorRequirement implements IRequirementsGroup {
	private RMDataCollectorInfo dataCollector;

	private List<RMSSourceRequirement> sourceRequirements;

	public RMSCollectorRequirement(RMDataCollectorInfo collector, List<RMSourceInfo> sources) {
		dataCollector = collector;
		// Sub-groups keep the order of the given sources list; each wraps its source with this
		// collector, so its candidates carry the collector title.
		sourceRequirements = new ArrayList<>(sources.size());
		for (RMSourceInfo source : sources) {
			sourceRequirements.add(new RMSSourceRequirement(source, dataCollector));
		}
	}
	
	@Override
	public String getGroupName() {
		return dataCollector.getTitle();
	}

	@Override
	public IRequirementsGroup[] getSubGroups() {
		return sourceRequirements.toArray(new RMSSourceRequirement[sourceRequirements.size()]);
	}

	@Override
	public IRequirementCandidate[] getRequirementCandidates() {
		return new IRequirementCandidate[0];
	}

}
