/*
 * Tests the NGINX source against loopback servers: an HttpServer imitating stub_status, one that
 * starts only after its source was built, and two NginxPlusStandIn instances serving the Plus API.
 * Each test builds its sources with createSource, selects observables and takes observation sets.
 * It compares them with requests the test made itself or with fixed pages. Every server is stopped
 * in a finally block so a failed assertion does not leave it running.
 */
package com.hcl.test.rm.nginx;

import static com.hcl.test.rm.collectors.Observables.child;
import static com.hcl.test.rm.collectors.Observables.container;
import static com.hcl.test.rm.collectors.Observables.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.rm.extension.source.IRMPartlyLoadable;
import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.extension.source.tools.RMSourceFactory;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.stubs.nginx.NginxPlusStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class NGINXSourceTest {

	/**
	 * The source id includes the port, so sources of two servers get distinct ids; plus picks the
	 * edition.
	 */
	private static IRMSource createSource(int port, boolean plus) {
		RMHttpParameters http = new RMHttpParameters();
		http.setHostname("127.0.0.1");
		http.setPort(port);
		NGINXParameters parameters = new NGINXParameters();
		parameters.setSourceId("nginx-" + port);
		parameters.setHttpParameters(http);
		parameters.setNginxPlus(plus);
		return RMSourceFactory.createSource(NGINXParameters.class, parameters);
	}

	/**
	 * Reads the whole body so the request completes before the next observation.
	 */
	private static void get(int port, String path) throws IOException {
		try (InputStream is = new URL("http://127.0.0.1:" + port + path).openStream()) {
			is.readAllBytes();
		}
	}

	/**
	 * A loopback server counting the requests it serves, and giving them on /basic_status as stub_status does.
	 */
	@Test
	public void openSourceEditionReadsTheBasicStatusPage() throws Exception {
		// Held in an array so the handler lambda can change it; the count rises before the page is
		// built, so the page counts the request asking for it.
		int[] requests = { 0 };
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests[0]++;
			// The path is compared without the query; accepts, handled and requests all show the
			// same count.
			String page = exchange.getRequestURI().getPath().equals("/basic_status")
					? "Active connections: 1 \nserver accepts handled requests\n " + requests[0] + " " + requests[0] + " "
							+ requests[0] + " \nReading: 0 Writing: 1 Waiting: 0 \n"
					: "Welcome to nginx!";
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		try {
			int port = server.getAddress().getPort();
			IRMSource source = createSource(port, false);
			RMSourceInfo info = source.getSourceInfo();
			// No error: the source read a page it accepts.
			assertNull(info.getConfigurationException());
			RMObservableContainer root = info.getObservableRoot();
			info.setSelectedObservableDatas(new HashSet<>(Arrays.asList(child(root, "DELTA_CLIENT_REQUESTS").getId(),
					child(root, "ACTIVE_CONNECTIONS").getId(), child(root, "WRITING_CONNECTIONS").getId())));

			Map<String, Object> first = source.getNewObservationSet().getDatas();
			// One request, this status request, came after the counts the source already held.
			assertEquals(1d, first.get(child(root, "DELTA_CLIENT_REQUESTS").getId()));
			// Writing is fixed at 1 on the page.
			assertEquals(1d, first.get(child(root, "WRITING_CONNECTIONS").getId()));
			get(port, "/");
			get(port, "/");
			Map<String, Object> second = source.getNewObservationSet().getDatas();
			// Two home pages plus this status request.
			assertEquals(3d, second.get(child(root, "DELTA_CLIENT_REQUESTS").getId()));
			assertEquals(1d, second.get(child(root, "ACTIVE_CONNECTIONS").getId()));

			String json = new ObjectMapper().writeValueAsString(RMModelTools.translate(info, Locale.ENGLISH));
			assertFalse(json, json.contains("!!!"));
			// the Plus edition chosen by mistake
			assertEquals(NGINXRootCause.UNEXPECTED_PLUS_STATUS_CONTENT.name(),
					createSource(port, true).getSourceInfo().getConfigurationException().getKey());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * A server that is down when the source is built, as on a service restart, and up later: the source then reads
	 * it, keeping the title and selection the service gave it.
	 */
	@Test
	public void sourceBuiltWhileTheServerIsDownReadsItOnceUp() throws Exception {
		int port;
		// Binding port 0 and closing the socket leaves a free port with no listener, so the source
		// is built against a server that is down.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		IRMSource source = createSource(port, false);
		// The error is expected while nothing listens.
		assertNotNull(source.getSourceInfo().getConfigurationException());
		RMSourceInfoBuilder.setTitle(source.getSourceInfo(), "My NGINX");
		// The selection is given as a literal id rather than found with child.
		source.getSourceInfo().setSelectedObservableDatas(Collections.singleton("NGINX-counters.ACTIVE_CONNECTIONS"));

		// Bound to the same port the source was given, so the same source object can reach it
		// without being rebuilt.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/basic_status", exchange -> {
			byte[] body = "Active connections: 2 \nserver accepts handled requests\n 5 5 7 \nReading: 0 Writing: 1 Waiting: 1 \n"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		try {
			// The set holds only the one selected value, 2 from the fixed page, read by the source
			// built while the server was down.
			assertEquals(Collections.singletonMap("NGINX-counters.ACTIVE_CONNECTIONS", 2d), source.getNewObservationSet().getDatas());
			assertEquals("My NGINX", source.getSourceInfo().getTitle());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Two sources of two NGINX Plus stand-ins, each with its own server zone: each source reads its own server.
	 */
	@Test
	public void plusEditionReadsTheApiOfItsOwnServer() throws Exception {
		NginxPlusStandIn alpha = new NginxPlusStandIn("alpha"), beta = new NginxPlusStandIn("beta");
		alpha.start();
		beta.start();
		try {
			IRMSource alphaSource = createSource(alpha.getPort(), true);
			IRMSource betaSource = createSource(beta.getPort(), true);
			RMSourceInfo info = alphaSource.getSourceInfo();
			assertNull(info.getConfigurationException());
			assertEquals("1.0-stand-in", info.getProperty("version"));
			// Each source lists only its own zone, so neither reads the other's server.
			assertEquals(Collections.singletonList("beta"), zones(betaSource));
			assertEquals(Collections.singletonList("alpha"), zones(alphaSource));

			RMObservableContainer root = info.getObservableRoot();
			RMObservableContainer zone = container(container(root, "CN_HTTP_ALL_SERVER_ZONES"), "alpha");
			RMObservableContainer caches = container(root, "CN_HTTP_ALL_CACHES");
			// The zone and cache containers are loaded before their children are looked up; the
			// "pages" cache is found after loading its parent and is then loaded itself.
			load(alphaSource, zone, caches);
			RMObservableContainer cache = container(caches, "pages");
			load(alphaSource, cache);
			info.setSelectedObservableDatas(new HashSet<>(Arrays.asList(
					child(zone, "CN_HTTP_SERVER_ZONE_REQUESTS").getId(), child(zone, "CN_HTTP_SERVER_ZONE_RESPONSE_2XX").getId(),
					child(cache, "CN_HTTP_CACHE_ZONE_HIT_TOTAL_RESPONSES").getId(),
					child(cache, "CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES").getId())));

			// Counters are cumulative: round 1 expects 2 requests, 2 responses 2xx, 0 hits and 2
			// misses; round 2 expects 4, 4, 1 and 3. index.html is the only path asked twice,
			// matching the single hit.
			for (int round = 1; round <= 2; round++) {
				get(alpha.getPort(), "/alpha/index.html");
				get(alpha.getPort(), "/alpha/page" + round + ".html");
				Map<String, Object> datas = alphaSource.getNewObservationSet().getDatas();
				assertEquals(2d * round, datas.get(child(zone, "CN_HTTP_SERVER_ZONE_REQUESTS").getId()));
				assertEquals(2d * round, datas.get(child(zone, "CN_HTTP_SERVER_ZONE_RESPONSE_2XX").getId()));
				assertEquals(round - 1d, datas.get(child(cache, "CN_HTTP_CACHE_ZONE_HIT_TOTAL_RESPONSES").getId()));
				assertEquals(round + 1d, datas.get(child(cache, "CN_HTTP_CACHE_ZONE_MISS_TOTAL_RESPONSES").getId()));
			}
		} finally {
			alpha.stop();
			beta.stop();
		}
	}

	/**
	 * Casts to IRMPartlyLoadable and loads each container in the order given, with English texts.
	 */
	private static void load(IRMSource source, RMObservableContainer... containers) {
		for (RMObservableContainer container : containers) {
			((IRMPartlyLoadable) source).load(container, Locale.ENGLISH);
		}
	}

	/**
	 * Loads the zone list before reading its names, which are the server zones the source found.
	 */
	private static List<String> zones(IRMSource source) {
		RMObservableContainer zones = container(source.getSourceInfo().getObservableRoot(), "CN_HTTP_ALL_SERVER_ZONES");
		load(source, zones);
		return names(zones);
	}
}
