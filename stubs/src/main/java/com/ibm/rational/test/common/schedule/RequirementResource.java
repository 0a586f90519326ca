/*
 * Stand-in for the host workbench's requirement on a resource counter of a monitored location.
 */
package com.ibm.rational.test.common.schedule;

import com.ibm.rational.test.common.models.behavior.requirements.CBRequirement;

/**
 * Adds to a requirement the agent, the location and two counter paths, each held as a plain
 * string.
 */
public class RequirementResource extends CBRequirement {
	private String agentName;
	private String locationName;
	private String statCounterPath;
	private String statCounterPath_ltstats2;

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setStatCounterPath(String statCounterPath) {
		this.statCounterPath = statCounterPath;
	}

	public String getStatCounterPath_ltstats2() {
		return statCounterPath_ltstats2;
	}

	public void setStatCounterPath_ltstats2(String statCounterPath_ltstats2) {
		this.statCounterPath_ltstats2 = statCounterPath_ltstats2;
	}
}
