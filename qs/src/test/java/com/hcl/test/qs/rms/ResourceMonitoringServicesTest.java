/*
 * Runs RMSInstance's resource monitoring services against a real rm-service process that
 * RmServiceProcess starts once for the class and closes after all tests. The first test creates a
 * LinuxProcFs source over raw HTTP and selects its memory total through a query. It then reads the
 * collectors, the sources, the source info with the service clock and one observation set through
 * the client, and ends by deleting its source. The second test checks that a service without
 * sources answers with empty lists and a null source.
 */
package com.hcl.test.qs.rms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
	private static RmServiceProcess service;
	private static URL url;

	@BeforeClass
	public static void startService() throws Exception {
		service = new RmServiceProcess();
		url = service.getUrl();
	}

	@AfterClass
	public static void stopService() throws InterruptedException {
		service.close();
	}

	@Test
	public void dataCollectorsSourcesAndObservationsOfTheService() throws Exception {
		HttpURLConnection created = service.call("POST", "rm/LinuxProcFs/create", "{\"agentId\":\"service\"}");
		assertEquals(201, created.getResponseCode());
		// The source id is the last path segment of the Location header; the regex removes
		// everything up to the last slash.
		String id = created.getHeaderField("Location").replaceAll(".*/", "");
		// The query matches the MemTotal data under HOST_MEMORY_USAGE, and with andSelect=true the
		// source's selected datas afterwards are just memTotal, as the later assertion on
		// getSource confirms.
		String query = "$name == \"HOST_MEMORY_USAGE\" / $name == \"MemTotal\"";
		assertEquals(200, service.call("GET", "rm/source-query-observables/" + id + "?andSelect=true&query="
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

		// A one-element array that the client fills with the service clock; it is reset to null
		// before the observation read, so the later assertion shows that the read sets it too.
		Long[] clock = new Long[1];
		RMSourceInfo source = rms.getSource(id, clock, pm);
		assertEquals(Collections.singleton(memTotal), source.getSelectedObservableDatas());
		// The service clock must be within one minute of the local clock.
		assertTrue(Math.abs(clock[0] - System.currentTimeMillis()) < 60000);
		clock[0] = null;
		RMObservationSet set = rms.getAnObservationSet(id, 1000L, clock, pm);
		assertEquals(id, set.getSourceId());
		assertTrue(set.getDatas().toString(), (Double) set.getDatas().get(memTotal) > 0);
		assertTrue(clock[0] != null);
		// Deletes the source so that the service holds none afterwards.
		assertEquals(204, service.call("DELETE", "rm/source-parameters/" + id + "?version=0", null).getResponseCode());
	}

	@Test
	public void nothingFoundIsNoSource() throws Exception {
		IResourceMonitoringServices rms = new RMSInstance(url, null).getResourceMonitoringServices();
		NullProgressMonitor pm = new NullProgressMonitor();
		assertEquals(Collections.emptyList(), rms.getAllSources(pm));
		assertEquals(Collections.emptyList(), rms.getSourcesFor("ApacheHttpd", pm));
		assertNull(rms.getSource("no-such-source", null, pm));
	}
}
