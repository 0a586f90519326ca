/*
 * Sends UsageMetrics through KDBInstance to a TestServer and checks the datapoint the server
 * received: the metric name and value, the metrics' timestamp and the host as a tag. Once the
 * server is stopped, the same send must return false.
 */
package com.hcl.test.qs.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.hcl.test.qs.KDBInstance;
import com.hcl.test.qs.internal.usage.UsageMetrics;
import com.hcl.test.testserver.TestServer;

public class UsageMetricsTest {

	@Test
	public void usageSentAsDatapointsOnlyToAnAvailableServer() throws Exception {
		TestServer server = new TestServer(0).start();
		// "host-1" and the timestamp 1000 ms show up in the datapoint as tags.host and timestamp.
		UsageMetrics metrics = new UsageMetrics("host-1", 1000);
		metrics.put("runs", 3);
		try {
			assertTrue(new KDBInstance(new URL("http://localhost:" + server.getPort() + "/")).sendUsage(metrics));
			JsonNode point = server.getDatapoints().get(0);
			assertEquals("runs", point.get("name").asText());
			assertEquals(3, point.get("value").asInt());
			assertEquals(1000, point.get("timestamp").asLong());
			assertEquals("host-1", point.get("tags").get("host").asText());
		} finally {
			server.stop();
		}
		// The server is stopped, so sendUsage reports the failure by returning false rather than
		// throwing.
		assertFalse(new KDBInstance(new URL("http://localhost:" + server.getPort() + "/")).sendUsage(metrics));
	}
}
