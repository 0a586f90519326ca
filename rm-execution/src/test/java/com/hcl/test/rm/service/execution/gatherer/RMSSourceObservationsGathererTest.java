package com.hcl.test.rm.service.execution.gatherer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.rm.service.execution.utils.IRMSMessageReporter;
import com.hcl.test.rm.service.execution.utils.RMSUtil;
import com.ibm.rational.test.lt.execution.stats.core.session.MemoryStatsSession;
import com.ibm.rational.test.lt.execution.stats.descriptor.definition.AggregationType;
import com.ibm.rational.test.lt.execution.stats.store.value.Value;
import com.ibm.rational.test.lt.execution.stats.store.write.MemoryStatsStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The gatherers polling a resource monitoring service on loopback: this server answers the REST
 * paths of the project's rm-service with the JSON it sends.
 */
public class RMSSourceObservationsGathererTest {
	private static final String COLLECTORS = "[{\"dataCollectorId\":\"apache\",\"title\":\"Apache HTTP Server\"}]";

	private HttpServer server;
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
	/** Observation requests in flight, the most seen at once, and two of them seen at once. */
	private final AtomicInteger polls = new AtomicInteger();
	private final AtomicInteger mostPolls = new AtomicInteger();
	private final CountDownLatch parallelPolls = new CountDownLatch(1);

	private static String source(String id, String title) {
		return "{\"dataCollectorId\":\"apache\",\"sourceId\":\"" + id + "\",\"title\":\"" + title + "\","
				+ "\"observableRoot\":{\"@type\":\"RMObservableContainer\",\"id\":\"root\",\"description\":\"Root\","
				+ "\"children\":[{\"@type\":\"RMObservableContainer\",\"id\":\"workers\",\"description\":\"Workers\","
				+ "\"children\":[{\"@type\":\"RMObservableData\",\"id\":\"busy\",\"description\":\"Busy workers\",\"unit\":\"%\"},"
				+ "{\"@type\":\"RMObservableData\",\"id\":\"idle\",\"description\":\"Idle workers\"}]}]},"
				+ "\"selectedObservableDatas\":[\"busy\"]}";
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.getResponseHeaders().add("X-RMS-Service-Clock", Long.toString(System.currentTimeMillis()));
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Before
	public void startService() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.createContext("/rm/hello", e -> send(e, 200, "hello"));
		server.createContext("/rm/data-collectors", e -> send(e, 200, COLLECTORS));
		server.createContext("/rm/sources", e -> {
			String query = e.getRequestURI().getQuery();
			if ("sourceId=s1".equals(query)) {
				send(e, 200, "[" + source("s1", "web1") + "]");
			} else if ("sourceId=s2".equals(query)) {
				send(e, 200, "[" + source("s2", "web2") + "]");
			} else {
				send(e, 404, "{\"message\":\"No such source\"}");
			}
		});
		server.createContext("/rm/source-observations/", e -> {
			// Each poll waits, up to a second, for another one to come in beside it.
			if (mostPolls.accumulateAndGet(polls.incrementAndGet(), Math::max) > 1) {
				parallelPolls.countDown();
			}
			try {
				parallelPolls.await(1, TimeUnit.SECONDS);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			polls.decrementAndGet();
			send(e, 200, "{\"sourceId\":\"s\",\"timestamp\":" + System.currentTimeMillis()
					+ ",\"datas\":{\"busy\":42.7,\"idle\":3.0}}");
		});
		server.start();
		URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), server.getAddress().getPort(), "/");
		service = new RMSInstance(url, null).getResourceMonitoringServices();
	}

	@After
	public void stopService() {
		server.stop(0);
	}

	private RMSSourceObservationsGatherer gatherer(String title, String id) throws IOException {
		return new RMSSourceObservationsGatherer(title, id, 100, session, service,
				RMSUtil.mapDataCollectorsById(service.getAllDataCollectors(new NullProgressMonitor())), reporter,
				null, 0);
	}

	private static Map<Long, Value> waitForObservations(MemoryStatsSession session, String store, String counter)
			throws InterruptedException {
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
		RMSSourceObservationsGatherer gatherer = gatherer("web1", "s1");
		gatherer.start();
		Map<Long, Value> busy = waitForObservations(session, "web1",
				"ResourceMonitoring/Apache HTTP Server/Workers -- Busy workers (%)");
		gatherer.stop();
		assertEquals("42", busy.values().iterator().next().toString());
		MemoryStatsStore store = session.getStores().get("web1");
		assertEquals("RM_apache", store.getTags().get("description"));
		assertEquals(1, store.getObservations().size());
		assertTrue(store.isClosed());
		assertEquals(Collections.emptyList(), messages);
	}

	@Test
	public void sourcesArePolledInParallel() throws Exception {
		RMSSourceObservationsGatherer first = gatherer("web1", "s1");
		RMSSourceObservationsGatherer second = gatherer("web2", "s2");
		first.start();
		second.start();
		waitForObservations(session, "web1", "ResourceMonitoring/Apache HTTP Server/Workers -- Busy workers (%)");
		waitForObservations(session, "web2", "ResourceMonitoring/Apache HTTP Server/Workers -- Busy workers (%)");
		first.stop();
		second.stop();
		assertEquals("sources polled at once", 2, mostPolls.get());
	}

	@Test
	public void unknownSourceIsReported() throws Exception {
		RMSSourceObservationsGatherer gatherer = gatherer("gone", "s3");
		gatherer.start();
		for (int i = 0; i < 100 && messages.size() < 2; i++) {
			Thread.sleep(50);
		}
		gatherer.stop();
		assertTrue(messages.toString(), messages.contains("RMSE0004W_RESOURCE_MONITORING_SERVICE_SOURCE_NOT_FOUND"));
		assertTrue(session.getStores().isEmpty());
	}
}
