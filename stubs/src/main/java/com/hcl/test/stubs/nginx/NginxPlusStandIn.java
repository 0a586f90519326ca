/*
 * Stand-in for an NGINX Plus server, the commercial nginx that can't be had here, with its REST API version 3. It is
 * a loopback HTTP server: it serves a small page below each of its HTTP server zones (GET /{zone}/...), keeps those
 * pages in a cache zone, and answers the v3 paths below /api/3 with the counters it really keeps of the requests it
 * serves. It has no TLS, no upstreams, no slab zones and no streams, so those counters are zero or their maps empty.
 */
package com.hcl.test.stubs.nginx;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NginxPlusStandIn {

	private static final String API = "/api/3";
	private static final String CACHE = "pages";

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, Zone> zones = new LinkedHashMap<>();
	private final Map<String, Integer> cachedPages = new LinkedHashMap<>();
	private final Set<String> clientEndpoints = new HashSet<>();
	private final long[] cacheHit = new long[2], cacheMiss = new long[2];
	private final String loadTimestamp = Instant.now().toString();
	private long totalRequests, currentRequests;
	private HttpServer server;

	/** The counters of one HTTP server zone. */
	private static class Zone {
		long processing, requests, received, sent;
		long[] responses = new long[5];
	}

	/**
	 * @param serverZones the names of the HTTP server zones, each serving the pages below /{name}/
	 */
	public NginxPlusStandIn(String... serverZones) {
		for (String name : serverZones) {
			zones.put(name, new Zone());
		}
	}

	/**
	 * Starts listening on a free loopback port.
	 */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return getPort();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The total of the requests served so far, as /http/requests answers it. */
	public synchronized long getTotalRequests() {
		return totalRequests;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		long received = readRequest(exchange);
		Zone zone = null;
		int status = 500;
		byte[] body = new byte[0];
		String contentType = "application/json";
		synchronized (this) {
			totalRequests++;
			currentRequests++;
			clientEndpoints.add(exchange.getRemoteAddress().toString());
			if (!path.startsWith(API + "/") && !path.equals(API)) {
				String[] segments = path.split("/");
				zone = segments.length > 1 ? zones.get(segments[1]) : null;
				if (zone != null) {
					zone.processing++;
					zone.requests++;
					zone.received += received;
				}
			}
		}
		try {
			if (zone != null) {
				status = 200;
				body = servePage(path);
				contentType = "text/plain";
			} else {
				Object answer = path.startsWith(API) ? answerApi(path.substring(API.length())) : null;
				status = answer != null ? 200 : 404;
				body = mapper.writeValueAsBytes(answer != null ? answer
						: map("error", map("status", 404, "text", "path not found", "code", "PathNotFound")));
			}
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		} finally {
			synchronized (this) {
				currentRequests--;
				if (zone != null) {
					zone.processing--;
					zone.responses[status / 100 - 1]++;
					zone.sent += body.length;
				}
			}
		}
	}

	/** Reads the request body and gives the size of the request line, its headers and its body. */
	private long readRequest(HttpExchange exchange) throws IOException {
		long size = exchange.getRequestMethod().length() + exchange.getRequestURI().toString().length() + 11;
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			for (String value : header.getValue()) {
				size += header.getKey().length() + value.length() + 4;
			}
		}
		try (InputStream is = exchange.getRequestBody()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) > 0;) {
				size += n;
			}
		}
		return size;
	}

	/** A page is a miss of the cache the first time it is served, and a hit afterwards. */
	private synchronized byte[] servePage(String path) {
		byte[] page = ("Page " + path + " served by the NGINX Plus stand-in\n").getBytes(StandardCharsets.UTF_8);
		long[] counters = cachedPages.containsKey(path) ? cacheHit : cacheMiss;
		cachedPages.put(path, page.length);
		counters[0]++;
		counters[1] += page.length;
		return page;
	}

	/** The answer to a path below /api/3, or null for an unknown one. */
	private synchronized Object answerApi(String path) {
		// a section such as "connections" or "http/server_zones", then the name of an item of it
		String[] parts = path.replaceAll("^/+|/+$", "").split("/");
		int sectionLength = parts[0].equals("http") || parts[0].equals("stream") ? 2 : 1;
		String section = String.join("/", Arrays.copyOfRange(parts, 0, Math.min(sectionLength, parts.length)));
		String name = parts.length > sectionLength ? parts[sectionLength] : null;
		switch (section) {
		case "":
			return Arrays.asList("nginx", "processes", "connections", "slabs", "http", "stream", "ssl");
		case "nginx":
			return map("version", "1.0-stand-in", "build", "stand-in", "address", "127.0.0.1", "generation", 1,
					"load_timestamp", loadTimestamp, "timestamp", Instant.now().toString(),
					"pid", ProcessHandle.current().pid());
		case "processes":
			return map("respawned", 0);
		case "connections":
			return map("accepted", clientEndpoints.size(), "dropped", 0, "active", currentRequests, "idle", 0);
		case "ssl":
			return map("handshakes", 0, "handshakes_failed", 0, "session_reuses", 0);
		case "http/requests":
			return map("total", totalRequests, "current", currentRequests);
		case "http/server_zones":
			Map<String, Object> serverZones = new LinkedHashMap<>();
			for (Map.Entry<String, Zone> zone : zones.entrySet()) {
				serverZones.put(zone.getKey(), serverZone(zone.getValue()));
			}
			return name == null ? serverZones : serverZones.get(name);
		case "http/caches":
			Map<String, Object> caches = map(CACHE, cache());
			return name == null ? caches : caches.get(name);
		case "http/upstreams":
		case "stream/server_zones":
		case "stream/upstreams":
		case "slabs":
			return name == null ? map() : null;
		default:
			return null;
		}
	}

	private Map<String, Object> serverZone(Zone zone) {
		long[] r = zone.responses;
		return map("processing", zone.processing, "requests", zone.requests,
				"responses", map("1xx", r[0], "2xx", r[1], "3xx", r[2], "4xx", r[3], "5xx", r[4],
						"total", r[0] + r[1] + r[2] + r[3] + r[4]),
				"discarded", 0, "received", zone.received, "sent", zone.sent);
	}

	private Map<String, Object> cache() {
		long size = 0;
		for (int pageSize : cachedPages.values()) {
			size += pageSize;
		}
		Map<String, Object> none = map("responses", 0, "bytes", 0);
		Map<String, Object> notCached = map("responses", 0, "bytes", 0, "responses_written", 0, "bytes_written", 0);
		return map("size", size, "cold", false, "hit", map("responses", cacheHit[0], "bytes", cacheHit[1]),
				"stale", none, "updating", none, "revalidated", none,
				"miss", map("responses", cacheMiss[0], "bytes", cacheMiss[1], "responses_written", cacheMiss[0],
						"bytes_written", cacheMiss[1]),
				"expired", notCached, "bypass", notCached);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
