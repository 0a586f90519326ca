/*
 * Starts the project's rm-service and a loopback HTTP server that returns a fixed Apache status
 * text, then creates two Apache httpd sources that read it. The tests run
 * RMSSourceObservationsGatherer against those sources through an RMSInstance client. The status
 * handler counts reads in flight, which lets one test show that two sources are polled at once.
 * Gatherers write into an in-memory stats session, and reporter calls are collected as strings in
 * a synchronized list. The status page must be running before the sources are created, because
 * each source is given its port.
 */
package com.hcl.test.rm.service.execution.gatherer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.rms.RmServiceProcess;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.rm.service.execution.utils.IRMSMessageReporter;
import com.hcl.test.rm.service.execution.utils.RMSUtil;
import com.ibm.rational.test.lt.execution.stats.core.session.MemoryStatsSession;
import com.ibm.rational.test.lt.execution.stats.descriptor.definition.AggregationType;
import com.ibm.rational.test.lt.execution.stats.store.value.Value;
import com.ibm.rational.test.lt.execution.stats.store.write.MemoryStatsStore;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The gatherers polling the project's rm-service, started as its users start it (java -jar
 * rm-service/target/rm-service.jar on a free loopback port), whose Apache httpd sources read the mod_status page
 * that this test serves.
 */
public class RMSSourceObservationsGathererTest {
	/**
	 * BusyWorkers 42 is the value expected in the busy workers counter.
	 */
	private static final String STATUS = "ServerVersion: Apache/2.4.57 (Unix)\nServerUptimeSeconds: 100\n"
			+ "Total Accesses: 10\nBusyWorkers: 42\nIdleWorkers: 3\n";
	/**
	 * The counter key in a source's store, as read by waitForObservations.
	 */
	private static final String BUSY = "ResourceMonitoring/Apache httpd/Busy workers (requests)";

	private static RmServiceProcess rms;
	private static URL url;
	private static HttpServer statusPage;
	/** Status page reads in flight, the most seen at once, and two of them seen at once. */
	private static final AtomicInteger polls = new AtomicInteger();
	private static final AtomicInteger mostPolls = new AtomicInteger();
	/**
	 * Counted down by the first read that sees another in flight; once it is open, later reads no
	 * longer wait.
	 */
	private static final CountDownLatch parallelPolls = new CountDownLatch(1);
	private static String web1;
	private static String web2;

	private IResourceMonitoringServices service;
	private final MemoryStatsSession session = new MemoryStatsSession();
	private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	private final IRMSMessageReporter reporter = new IRMSMessageReporter() {
		@Override
		public void reportMessage(boolean popup, String key, String... params) {
			messages.add(key);
		}

		@Override
		public void reportMessage(boolean popup, String key, Throwable error, String... params) {
			messages.add(key + " " + error);
		}

		@Override
		public void reportMetadata(String folder, String counter, AggregationType type, Value value) {
			messages.add(folder + "/" + counter + "=" + value);
		}
	};

	@BeforeClass
	public static void startService() throws Exception {
		statusPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// One thread per request: with the default executor, handlers run on the server's single
		// dispatch thread, so two reads could never overlap.
		statusPage.setExecutor(Executors.newCachedThreadPool());
		statusPage.createContext("/", e -> {
			// Each read waits, up to a second, for another one to come in beside it.
			if (mostPolls.accumulateAndGet(polls.incrementAndGet(), Math::max) > 1) {
				parallelPolls.countDown();
			}
			try {
				// The timeout result is ignored; a lone read simply answers about a second late.
				parallelPolls.await(1, TimeUnit.SECONDS);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			polls.decrementAndGet();
			byte[] bytes = STATUS.getBytes(StandardCharsets.UTF_8);
			e.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = e.getResponseBody()) {
				out.write(bytes);
			}
		});
		statusPage.start();

		// The service and both sources are created once and shared by every test in the class.
		rms = new RmServiceProcess();
		url = rms.getUrl();
		web1 = apacheSource("web1");
		web2 = apacheSource("web2");
	}

	@AfterClass
	public static void stopService() throws InterruptedException {
		rms.close();
		statusPage.stop(0);
	}

	/** Creates an Apache httpd source reading this test's status page, with its busy workers selected. */
	private static String apacheSource(String title) throws IOException {
		// Each source reads its own path, /web1 or /web2, but the handler on "/" serves the same
		// text to both.
		HttpURLConnection created = rms.call("POST", "rm/ApacheHttpd/create", "{\"agentId\":\"service\","
				+ "\"serverStatusPath\":\"/" + title + "\",\"httpParameters\":{\"hostname\":\"127.0.0.1\","
				+ "\"port\":" + statusPage.getAddress().getPort() + "}}");
		assertEquals(201, created.getResponseCode());
		// The source id is whatever follows the last slash of the Location header.
		String id = created.getHeaderField("Location").replaceAll(".*/", "");
		// Selects the observables that match the URL-encoded query; andSelect=true makes busy
		// workers the selected counter.
		assertEquals(200, rms.call("GET", "rm/source-query-observables/" + id + "?andSelect=true&query="
				+ URLEncoder.encode("$name == \"REQUESTS_CURRENTLY_BEING_PROCESSED\"", "UTF-8"), null).getResponseCode());
		// The same title is passed to the gatherer, and the tests read the store of that name.
		assertEquals(200, rms.call("POST", "rm/source-title/" + id + "?version=0", title).getResponseCode());
		return id;
	}

	@Before
	public void connect() {
		// A new client for each test, built on the shared service URL.
		service = new RMSInstance(url, null).getResourceMonitoringServices();
	}

	private RMSSourceObservationsGatherer gatherer(String title, String id) throws IOException {
		// Data collectors are fetched from the service and mapped by id for each new gatherer.
		return new RMSSourceObservationsGatherer(title, id, 100, session, service,
				RMSUtil.mapDataCollectorsById(service.getAllDataCollectors(new NullProgressMonitor())), reporter,
				null, 0);
	}

	private static Map<Long, Value> waitForObservations(MemoryStatsSession session, String store, String counter)
			throws InterruptedException {
		// Checks up to 100 times, 50 ms apart (about 5 s), for a store holding a non-empty
		// counter; otherwise fails and lists the stores seen.
		for (int i = 0; i < 100; i++) {
			MemoryStatsStore s = session.getStores().get(store);
			if (s != null && s.getObservations().containsKey(counter) && !s.getObservations().get(counter).isEmpty()) {
				return s.getObservations().get(counter);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no observation of " + counter + " in " + session.getStores());
	}

	@Test
	public void gathererWritesTheSelectedCountersOfItsSource() throws Exception {
		RMSSourceObservationsGatherer gatherer = gatherer("web1", web1);
		gatherer.start();
		Map<Long, Value> busy = waitForObservations(session, "web1", BUSY);
		gatherer.stop();
		// The first value written is BusyWorkers, 42.
		assertEquals("42", busy.values().iterator().next().toString());
		MemoryStatsStore store = session.getStores().get("web1");
		assertEquals("RM_ApacheHttpd", store.getTags().get("description"));
		// Only the one selected counter gets observations.
		assertEquals(1, store.getObservations().size());
		// Stopping the gatherer is expected to close its store.
		assertTrue(store.isClosed());
		// A successful run reports no message and no metadata.
		assertEquals(Collections.emptyList(), messages);
	}

	@Test
	public void sourcesArePolledInParallel() throws Exception {
		RMSSourceObservationsGatherer first = gatherer("web1", web1);
		RMSSourceObservationsGatherer second = gatherer("web2", web2);
		first.start();
		second.start();
		waitForObservations(session, "web1", BUSY);
		waitForObservations(session, "web2", BUSY);
		first.stop();
		second.stop();
		// A peak of 2 shows that both gatherers read the page at the same time.
		assertEquals("sources polled at once", 2, mostPolls.get());
	}

	@Test
	public void unknownSourceIsReported() throws Exception {
		// "s3" names no source created in setup.
		RMSSourceObservationsGatherer gatherer = gatherer("gone", "s3");
		gatherer.start();
		// Waits up to about 5 s for at least two reports before stopping.
		for (int i = 0; i < 100 && messages.size() < 2; i++) {
			Thread.sleep(50);
		}
		gatherer.stop();
		assertTrue(messages.toString(), messages.contains("RMSE0004W_RESOURCE_MONITORING_SERVICE_SOURCE_NOT_FOUND"));
		// No store is created for a source that cannot be found.
		assertTrue(session.getStores().isEmpty());
	}
}
