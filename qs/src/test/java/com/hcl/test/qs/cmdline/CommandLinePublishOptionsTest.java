/*
 * Resolves publish targets from URLs against a TestServer with two team spaces, qa and dev, each
 * holding a project named Demo. The token always comes from a function returning offline-1.
 * checkServer runs before project ids and the resource monitoring instance are read.
 */
package com.hcl.test.qs.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hcl.test.testserver.TestServer;

public class CommandLinePublishOptionsTest {

	private TestServer server;
	private String base;

	@Before
	public void start() throws IOException {
		server = new TestServer(0).requireOfflineToken("offline-1").addSpace("s1", "Quality", "qa").addSpace("s2", "Dev", "dev")
				.addProject("p1", "Demo", "s1").addProject("p2", "Demo", "s2").start();
		base = "http://localhost:" + server.getPort() + "/";
	}

	@After
	public void stop() {
		server.stop();
	}

	private CommandLinePublishOptions options(String url) throws IOException {
		return new CommandLinePublishOptions(url, null, false, u -> "offline-1");
	}

	@Test
	public void projectFoundByNameAndTeamSpace() throws IOException {
		// The fragment names the project and the team space alias; dev is space s2, whose Demo is
		// p2.
		CommandLinePublishOptions options = options(base + "#project.name=Demo&teamspace.alias=dev");
		assertNull(options.getResourceMonitoringInstance());
		options.checkServer(null);
		assertEquals("p2", options.getProjectId());
		assertTrue(options.isPublishResult());
		assertEquals(new URL(base), options.getResourceMonitoringInstance().getUrl());

		try {
			// With no team space given, the two Demo projects make the name ambiguous.
			options(base + "#project.name=Demo").checkServer(null);
			fail("two projects are named Demo");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Several projects are named 'Demo'"));
		}
	}

	@Test
	public void idsTakenFromThePathAndNoneWithoutIt() throws IOException {
		// Ids come from the path after projects and results, and the server URL keeps the part
		// before rest, here ctx/.
		CommandLinePublishOptions result = options(base + "ctx/rest/projects/p1/results/r7/");
		assertEquals("r7", result.getResultId());
		assertEquals(new URL(base + "ctx/"), result.getServerURL());

		// no project in the URL and no default name: the id stays unset for the caller to report
		CommandLinePublishOptions none = options(base);
		none.checkServer(null);
		assertNull(none.getProjectId());
		assertNull(none.getResourceMonitoringInstance());
	}
}
