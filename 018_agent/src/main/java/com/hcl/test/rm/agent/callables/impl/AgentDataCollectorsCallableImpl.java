/*
 * Answers remote data collector queries on the agent by passing each call, with its locale, to the
 * request helper of the injected registry.
 */
package com.hcl.test.rm.agent.callables.impl;

import com.hcl.test.formhall.model.FormModel;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.remote.agent.callables.datacollector.IDataCollectorRemoteCallable;

import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of {@link IDataCollectorRemoteCallable} for RMAgent
 * 
 *
 */
public class AgentDataCollectorsCallableImpl implements IDataCollectorRemoteCallable {

	/** Registry of dataCollector present in the Agent */
	@Autowired
	private RMDataCollectorsRegistry localDataCollectorsRegistry;

	/**
	 * The list comes from the registry's helper on every call; nothing is cached here, so each
	 * call asks the helper again.
	 */
	@Override
	public List<RMDataCollectorInfo> getDataCollectorInfos(Locale locale) {
		return localDataCollectorsRegistry.getDataCollectorsRequestHelper().getDataCollectorInfos(locale);
	}

	@Override
	public FormModel getForm(String dataCollectorId, Locale locale) {
		// The id is passed on unchecked, so an unknown id gets whatever the helper does for it.
		return localDataCollectorsRegistry.getDataCollectorsRequestHelper().getForm(dataCollectorId, locale);
	}

}
