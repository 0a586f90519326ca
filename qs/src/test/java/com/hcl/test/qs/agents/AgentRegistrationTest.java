/*
 * Registers an agent with a TestServer that demands the offline token offline-1 and holds one team
 * space, alias qa. The agent's capabilities are detected on the machine running the test, sent to
 * the server, and reconciled with the list the server returns. The same agent is then registered
 * in the team space. A request without the token is expected to fail with UnauthorizedException.
 */
package com.hcl.test.qs.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.agents.capability.CapabilityConstants;
import com.hcl.test.qs.agents.capability.CapabilityIdentifier;
import com.hcl.test.qs.agents.capability.CapabilityIdentifier.CapabilityUpdates;
import com.hcl.test.testserver.TestServer;

public class AgentRegistrationTest {

	private TestServer server;
	private URL url;

	@Before
	public void start() throws IOException {
		// Port 0 lets the test server take a free port, read back for url.
		server = new TestServer(0).requireOfflineToken("offline-1").addSpace("s1", "Quality", "qa").start();
		url = new URL("http://localhost:" + server.getPort() + "/");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void agentRegisteredWithItsDetectedCapabilities() throws Exception {
		AgentResource agent = new AgentResource();
		agent.hostName = "agent-host";
		agent.capabilities = CapabilityIdentifier.getCapabilities();
		// The detected architecture must equal the JVM's os.arch, while the operating system
		// capability only has to be present.
		assertEquals(System.getProperty("os.arch"),
				CapabilityIdentifier.getSystemKeyValue(agent.capabilities, CapabilityConstants.ARCHITECTURE_CAPABILITY));
		assertNotNull(CapabilityIdentifier.getSystemKeyValue(agent.capabilities, CapabilityConstants.OPERATING_SYSTEM_CAPABILITY));

		AgentServices services = new AgentServices(new ServerInstance(url, "offline-1"));
		// 201 means the agent was created; the list read back has it first.
		assertEquals(201, services.createAgentResource(agent).getResponseCode());
		List<AgentResource> registered = services.getAgentResourceList();
		assertEquals("agent-host", registered.get(0).hostName);

		// the ids the server gave are copied onto the detected capabilities, which match
		CapabilityUpdates updates = CapabilityIdentifier.updateCapabilities(registered.get(0).capabilities, agent.capabilities);
		assertTrue(updates.isCompareCapabilities());
		assertEquals(registered.get(0).capabilities.get(0).getId(), agent.capabilities.get(0).getId());

		AgentTeamSpaceServices space = new AgentTeamSpaceServices(new ServerInstance(url, "offline-1"));
		// Registered under alias qa, the agent is the only entry in that space's list.
		space.createAgentResource("qa", agent);
		assertEquals(1, space.getAgentResourceList("qa").size());
	}

	@Test(expected = UnauthorizedException.class)
	public void listWithoutTokenIsUnauthorized() throws Exception {
		new AgentServices(new ServerInstance(url)).getAgentResourceList();
	}
}
