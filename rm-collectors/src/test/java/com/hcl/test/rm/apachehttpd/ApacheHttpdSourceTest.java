/*
 * Tests a source that reads mod_status counters over HTTP, against a loopback HttpServer started
 * once for the whole class. The server counts each request before it answers and adds each body's
 * length after sending it. It builds its status page from those counters at request time, so the
 * page counts its own request but not its own bytes. Each test builds a source with a host, port
 * and status path, then checks either its observations around plain page requests or the
 * configuration error it reports.
 */
package com.hcl.test.rm.apachehttpd;

import static com.hcl.test.rm.collectors.Observables.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.SourceRootCause;
import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.extension.source.tools.RMSourceFactory;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservable;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMSourceInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Against a loopback server that counts the requests and bytes it serves and gives them on /server-status?auto in
 * the format of mod_status.
 */
public class ApacheHttpdSourceTest {
	/**
	 * Shared by both tests, which therefore see each other's requests in the counters.
	 */
	private static HttpServer server;
	private static long startedOn;
	/**
	 * Changed from the server's handler threads and read by the test thread, hence atomic; they
	 * are never reset.
	 */
	private static final AtomicLong accesses = new AtomicLong(), bytes = new AtomicLong();

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the system pick a free port, read back later through getAddress; a backlog
		// of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			accesses.incrementAndGet();
			// Only this exact raw URI, query included, gets the status page; any other request
			// gets the 35-byte home page.
			boolean status = exchange.getRequestURI().toString().equals("/server-status?auto");
			byte[] body = (status ? statusPage() : "<html><body>It works!</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
			// Added after the body has been written, so a status page reports only the bytes
			// served before it; for example, two home pages and nothing else give 70 bytes,
			// reported as 0 kBytes.
			bytes.addAndGet(body.length);
		});
		server.start();
		// The page's uptime counts from this moment.
		startedOn = System.currentTimeMillis();
	}

	/**
	 * Uptime is in whole seconds by integer division, and Total kBytes is truncated, so 2500 bytes
	 * give 2. The load, CPU, worker and TLS cache figures are fixed, and the first test asserts
	 * some of them.
	 */
	private static String statusPage() {
		long uptime = (System.currentTimeMillis() - startedOn) / 1000;
		return "localhost\nServerVersion: Apache/2.4.62 (Debian)\nServerMPM: event\nServer Built: 2024-10-04T15:21:08\n"
				+ "ServerUptimeSeconds: " + uptime + "\nServerUptime: " + uptime + " seconds\nLoad1: 0.10\nLoad5: 0.05\n"
				+ "Load15: 0.01\nTotal Accesses: " + accesses.get() + "\nTotal kBytes: " + bytes.get() / 1024
				+ "\nTotal Duration: 4\nCPUUser: .03\nCPUSystem: .01\nCPUChildrenUser: 0\nCPUChildrenSystem: 0\n"
				+ "CPULoad: .04\nUptime: " + uptime + "\nReqPerSec: .5\nBytesPerSec: 312.5\nBytesPerReq: 625\n"
				+ "DurationPerReq: .4\nBusyWorkers: 1\nIdleWorkers: 74\nProcesses: 3\nStopping: 0\nConnsTotal: 1\n"
				+ "ConnsAsyncWriting: 0\nConnsAsyncKeepAlive: 0\nConnsAsyncClosing: 0\n"
				+ "Scoreboard: ____W_____________________________________________________________________\n"
				+ "TLSSessionCacheStatus\nCacheType: SHMCB\nCacheSharedMemory: 512000\nCacheCurrentEntries: 0\n"
				+ "CacheSubcaches: 32\nCacheIndexesPerSubcaches: 88\nCacheIndexUsage: 0%\nCacheUsage: 0%\n"
				+ "CacheStoreCount: 2\nCacheReplaceCount: 0\nCacheExpireCount: 0\nCacheDiscardCount: 0\n";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private static IRMSource createSource(int port, String path) {
		RMHttpParameters http = new RMHttpParameters();
		http.setHostname("127.0.0.1");
		http.setPort(port);
		ApacheHttpdParameters parameters = new ApacheHttpdParameters();
		parameters.setSourceId("apache");
		parameters.setHttpParameters(http);
		parameters.setServerStatusPath(path);
		return RMSourceFactory.createSource(ApacheHttpdParameters.class, parameters);
	}

	/**
	 * Reads the whole body so the request completes before the next step.
	 */
	private static void get(String path) throws IOException {
		try (InputStream is = new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openStream()) {
			is.readAllBytes();
		}
	}

	@Test
	public void readsTheCountersOfTheStatusPage() throws Exception {
		// the previous counters are kept only while they are younger than the uptime of the server
		Thread.sleep(Math.max(0, startedOn + 1100 - System.currentTimeMillis()));
		IRMSource source = createSource(server.getAddress().getPort(), "/server-status");
		RMSourceInfo info = source.getSourceInfo();
		// No configuration error means the source reached the server and accepted the page at this
		// path; the version comes from the page's ServerVersion line.
		assertNull(info.getConfigurationException());
		assertEquals("Apache/2.4.62 (Debian)", info.getProperty(ApacheHttpdSource.PROPERTY_SERVER_VERSION));
		RMObservableContainer root = info.getObservableRoot();
		Set<String> selection = new HashSet<>();
		for (String name : new String[] { "TOTAL_ACCESSES", "DELTA_ACCESSES", "TOTAL_TRAFFIC", "CPU_USAGE_OVERALL",
				"IDLE_WORKERS", "TLS_SESSION_CACHE_STORE_COUNT" }) {
			// child fails the test with the list of present names if one of these is missing.
			selection.add(child(root, name).getId());
		}
		info.setSelectedObservableDatas(selection);

		Map<String, Object> first = source.getNewObservationSet().getDatas();
		// Read after the observation, so the count includes this observation's own status request.
		assertEquals((double) accesses.get(), first.get(child(root, "TOTAL_ACCESSES").getId()));
		// One request, this status request, came after the counters the source already held.
		assertEquals(1d, first.get(child(root, "DELTA_ACCESSES").getId()));
		assertEquals(0.04, first.get(child(root, "CPU_USAGE_OVERALL").getId()));
		assertEquals(74d, first.get(child(root, "IDLE_WORKERS").getId()));
		assertEquals(2d, first.get(child(root, "TLS_SESSION_CACHE_STORE_COUNT").getId()));
		get("/index.html");
		get("/index.html");
		// the page tells the kBytes served before it
		long served = bytes.get();
		Map<String, Object> second = source.getNewObservationSet().getDatas();
		// Two home pages plus this status request.
		assertEquals(3d, second.get(child(root, "DELTA_ACCESSES").getId()));
		// Traffic is the truncated kBytes times 1024; for example, 2500 bytes served give 2
		// kBytes, so 2048.0.
		assertEquals(served / 1024 * 1024d, second.get(child(root, "TOTAL_TRAFFIC").getId()));

		// each observable has its own explanation, apart from its unit
		RMSourceInfo translated = RMModelTools.translate(info, Locale.ENGLISH);
		RMObservable traffic = child(translated.getObservableRoot(), "TOTAL_TRAFFIC");
		assertEquals("bytes", ((RMObservableData) traffic).getUnit());
		assertEquals("Number of bytes served since the server started.", traffic.getExplanation());
		String json = new ObjectMapper().writeValueAsString(translated);
		assertFalse(json, json.contains("!!!"));
	}

	@Test
	public void wrongPathOrPortIsTheConfigurationErrorOfTheSource() throws Exception {
		// The root path answers the home page instead of status data.
		RMSourceInfo wrongPath = createSource(server.getAddress().getPort(), "/").getSourceInfo();
		assertEquals(ApacheHttpdRootCause.UNEXPECTED_CONTENT.name(), wrongPath.getConfigurationException().getKey());

		int freePort;
		// Binding port 0 and closing the socket at once leaves a port where nothing listens, so
		// the connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			freePort = socket.getLocalPort();
		}
		// Translated so the status text is in English for the prefix check below.
		RMSourceInfo noServer = RMModelTools.translate(createSource(freePort, "/server-status").getSourceInfo(), Locale.ENGLISH);
		assertEquals(SourceRootCause.CONNECT_FAILURE.name(), noServer.getConfigurationException().getKey());
		assertTrue(noServer.getConfigurationException().getConfigurationStatus().startsWith("Cannot connect to the target host: "));
	}
}
