package com.hcl.test.qs.rms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hcl.test.qs.RMSInstance;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;

/**
 * The resource monitoring services of an RMSInstance against the project's rm-service, started as its users
 * start it: java -jar rm-service/target/rm-service.jar on a free loopback port.
 */
public class ResourceMonitoringServicesTest {
	private static Process service;
	private static URL url;

	@BeforeClass
	public static void startService() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		File dir = Files.createTempDirectory("rm-service").toFile();
		File log = new File(dir, "service.log");
		service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
				new File("../rm-service/target/rm-service.jar").getAbsolutePath(), "--server.address=127.0.0.1",
				"--server.port=" + port).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		url = new URL("http://127.0.0.1:" + port + "/");
		for (int i = 0; call("GET", "rm/hello", null) == null; i++) {
			if (i == 240 || !service.isAlive()) {
				throw new AssertionError(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
			}
			Thread.sleep(250);
		}
	}

	@AfterClass
	public static void stopService() throws InterruptedException {
		service.destroy();
		service.waitFor();
	}

	/** Sends a request to the service: the connection, or null when the service does not answer yet. */
	private static HttpURLConnection call(String method, String path, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url, path).openConnection();
		c.setRequestMethod(method);
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		}
		try {
			c.getResponseCode();
			return c;
		} catch (IOException e) {
			return null;
		}
	}

	@Test
	public void dataCollectorsSourcesAndObservationsOfTheService() throws Exception {
		HttpURLConnection created = call("POST", "rm/LinuxProcFs/create", "{\"agentId\":\"service\"}");
		assertEquals(201, created.getResponseCode());
		String id = created.getHeaderField("Location").replaceAll(".*/", "");
		String query = "$name == \"HOST_MEMORY_USAGE\" / $name == \"MemTotal\"";
		assertEquals(200, call("GET", "rm/source-query-observables/" + id + "?andSelect=true&query="
				+ URLEncoder.encode(query, "UTF-8"), null).getResponseCode());
		String memTotal = "Linux-_proc.HOST_MEMORY_USAGE.MemTotal";

		RMSInstance instance = new RMSInstance(url, null);
		assertTrue(instance.isAvailable());
		IResourceMonitoringServices rms = instance.getResourceMonitoringServices();
		NullProgressMonitor pm = new NullProgressMonitor();
		assertEquals(new URL(url, "/rm"), rms.getRMSHomePage());
		assertTrue(rms.getAllDataCollectors(pm).stream()
				.anyMatch(dc -> "LinuxProcFs".equals(dc.getDataCollectorId()) && "Linux /proc".equals(dc.getTitle())));
		assertEquals(id, rms.getAllSources(pm).get(0).getSourceId());
		assertEquals(id, rms.getSourcesFor("LinuxProcFs", pm).get(0).getSourceId());

		Long[] clock = new Long[1];
		RMSourceInfo source = rms.getSource(id, clock, pm);
		assertEquals(Collections.singleton(memTotal), source.getSelectedObservableDatas());
		assertTrue(Math.abs(clock[0] - System.currentTimeMillis()) < 60000);
		clock[0] = null;
		RMObservationSet set = rms.getAnObservationSet(id, 1000L, clock, pm);
		assertEquals(id, set.getSourceId());
		assertTrue(set.getDatas().toString(), (Double) set.getDatas().get(memTotal) > 0);
		assertTrue(clock[0] != null);

		try {
			rms.getSource("no-such-source", null, pm);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(" 404 "));
		}
	}
}
