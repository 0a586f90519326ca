package com.hcl.test.rm.service.extensions;

import com.hcl.test.formhall.model.FormModel;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.remote.agent.RMAgent;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Registry of data collectors and of the agents that host them, obtained per tenant from the
 * request.
 */
public interface IRMWideDataCollectorsRegistry {

	void addPersistedDataCollectorInfo(RMAgent agent, RMDataCollectorInfo dataCollectorInfo);

	/**
	 * WARNING: will return null when information about agents is still being
	 * sought (typically right after process start), whereas will return an
	 * empty list when those agents have been actually reported missing for
	 * more than the grace period
	 * @return null or a List of RMAgent, null entry is for service host
	 */
	List<RMAgent> getAgentsSupporting(String sourceTypeId);

	/**
	 * WARNING: will return null when the agent is not final (reported missing, typically)
	 * @param agentId the agentId, null for service
	 * @return null or a RMAgent
	 */
	RMAgent getAgent(String agentId);

	List<RMDataCollectorInfo> getDataCollectorInfos(Collection<RMAgent> agents, Locale locale);

	RMDataCollectorInfo getDataCollectorInfo(String dataCollectorId, Locale locale);

	/**
	 * to be used by create or modify operations since its return always contain the parameters
	 */
	FormModel getForm(String dataCollectorId, Locale locale);

}
