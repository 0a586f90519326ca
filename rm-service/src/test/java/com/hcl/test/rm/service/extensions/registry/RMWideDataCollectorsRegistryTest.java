/*
 * Checks that a collector provided only by an agent reports, per call, whether the caller may
 * create or modify its sources. The registry is built with nulls and an empty local collectors
 * registry, the collector is recorded for agent-1, and then two calls are made: one passing no
 * agents and one passing agent-1.
 */
package com.hcl.test.rm.service.extensions.registry;

import static org.junit.Assert.assertEquals;

import com.hcl.test.remote.server.registry.RemoteClientsRegistry;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry.DataCollectorsHelper;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMDataCollectorInfoBuilder;
import com.hcl.test.rm.remote.agent.RMAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

public class RMWideDataCollectorsRegistryTest {

	/**
	 * A collector only an agent provides: a caller that still reaches the agent may create its
	 * sources, whatever a later caller that misses the agent is told.
	 */
	@Test
	public void eachCallerKeepsItsOwnPermission() {
		RMWideDataCollectorsRegistry registry = new RMWideDataCollectorsRegistry(null, new RemoteClientsRegistry(null, null),
				new RMDataCollectorsRegistry(new DataCollectorsHelper(new ArrayList<>())), null);
		RMAgent agent = new RMAgent();
		agent.setId("agent-1");
		// The collector exists only through agent-1; the local registry has none.
		registry.addPersistedDataCollectorInfo(agent, new RMDataCollectorInfoBuilder().withDataCollectorId("Remote").withBaseUrl("Remote").build());

		RMDataCollectorInfo reached = registry.getDataCollectorInfos(Collections.emptySet(), Locale.ENGLISH).get(0);
		RMDataCollectorInfo missed = registry.getDataCollectorInfos(Collections.singleton(agent), Locale.ENGLISH).get(0);
		// Asserted only after both calls, so the second call must not change the info the first
		// call returned.
		assertEquals(true, reached.getProperty("canCreateOrModify"));
		assertEquals(null, missed.getProperty("canCreateOrModify"));
	}
}
