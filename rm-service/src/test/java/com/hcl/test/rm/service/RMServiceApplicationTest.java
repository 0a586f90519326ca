/*
 * Boots the whole Spring Boot service on a random port and drives it through its HTTP endpoints
 * with TestRestTemplate, as a client would. A JDK HttpServer on an ephemeral loopback port serves
 * the server-status page that the ApacheHttpd collector reads, and each hit raises a shared
 * counter, so consecutive reads report growing totals. Before the tests run, the user.dir property
 * is pointed at a class-wide temporary folder, which is where the service's sources registry file
 * is expected; it is restored afterwards. Each test that creates a source ends by deleting it,
 * which onlySource relies on when it asserts there is exactly one ApacheHttpd source.
 */
package com.hcl.test.rm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.sun.net.httpserver.HttpServer;

/**
 * The service on a random port, as its users call it, with a source of a loopback Apache httpd
 * server-status page.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = RMServiceApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class RMServiceApplicationTest {

	/**
	 * A class rule, so the folder exists before startApache runs and is removed only after
	 * stopApache; every test shares it as the service's working directory.
	 */
	@ClassRule
	public static TemporaryFolder storage = new TemporaryFolder();

	/**
	 * The working directory in force before the tests, put back by stopApache.
	 */
	private static String userDir;

	private static HttpServer apache;

	/**
	 * Status page requests served so far, counted across all tests; the handler reports it as
	 * Total Accesses and three times it as Total kBytes.
	 */
	private static final AtomicInteger accesses = new AtomicInteger();

	/**
	 * Bound to the service's random port, so the relative paths below resolve against it; it
	 * returns 4xx responses instead of throwing, which the status assertions rely on.
	 */
	@Autowired
	private TestRestTemplate rest;

	/** The sources are stored in the working directory; mod_status answers in its ?auto format. */
	@BeforeClass
	public static void startApache() throws IOException {
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", storage.getRoot().getAbsolutePath());
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		apache = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		apache.createContext("/server-status", exchange -> {
			// The first read reports 1 access and 3 kBytes and the second reports 2 and 6, so a
			// second observation of one source has non-zero deltas.
			int total = accesses.incrementAndGet();
			byte[] body = ("127.0.0.1\nServerVersion: Apache/2.4.62 (Debian)\nServerMPM: event\n"
					+ "ServerUptimeSeconds: 120\nServerUptime: 2 minutes\nTotal Accesses: " + total + "\n"
					+ "Total kBytes: " + (3 * total) + "\nCPUUser: .02\nCPUSystem: .01\nCPUChildrenUser: 0\n"
					+ "CPUChildrenSystem: 0\nCPULoad: .025\nUptime: 120\nReqPerSec: .05\nBytesPerSec: 25.6\n"
					+ "BytesPerReq: 512\nBusyWorkers: 1\nIdleWorkers: 74\nConnsTotal: 1\nConnsAsyncWriting: 0\n"
					+ "ConnsAsyncKeepAlive: 0\nConnsAsyncClosing: 0\nScoreboard: W___\n").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=ISO-8859-1");
			// The exact byte count is sent up front, so the response has a fixed length and is not
			// chunked.
			exchange.sendResponseHeaders(200, body.length);
			// Closing the response body stream completes the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		// Started before any test, because creating an ApacheHttpd source reads this page once.
		apache.start();
	}

	@AfterClass
	public static void stopApache() {
		// Stops at once without waiting for exchanges in progress, then restores the working
		// directory.
		apache.stop(0);
		System.setProperty("user.dir", userDir);
	}

	/**
	 * With a null sourceId the JSON holds only the agent, the path and the HTTP parameters, as
	 * create expects; otherwise sourceId and version come first, as modify expects. For example
	 * ("abc", 1) with port 8081 gives
	 * {"sourceId":"abc","version":1,"agentId":"service",...,"port":8081}}. The id is inserted
	 * unescaped, so it must not contain quotes.
	 */
	private String apacheParameters(String sourceId, long version) {
		return "{" + (sourceId != null ? "\"sourceId\":\"" + sourceId + "\",\"version\":" + version + "," : "")
				+ "\"agentId\":\"service\",\"serverStatusPath\":\"/server-status\","
				+ "\"httpParameters\":{\"hostname\":\"127.0.0.1\",\"port\":" + apache.getAddress().getPort() + "}}";
	}

	/**
	 * The explicit JSON content type makes the service read the string as a JSON body rather than
	 * as plain text.
	 */
	private ResponseEntity<String> post(String path, String json) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		return rest.postForEntity(path, new HttpEntity<>(json, headers), String.class);
	}

	/**
	 * The title goes as a text/plain body, and the URI variables are filled in order, id then
	 * version; the response body carries the source's new version.
	 */
	private ResponseEntity<String> rename(String sourceId, long version, String title) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);
		return rest.postForEntity("/source-title/{id}?version={version}", new HttpEntity<>(title, headers), String.class,
				sourceId, version);
	}

	/**
	 * Asserts exactly one ApacheHttpd source and returns it as the map the JSON object was read
	 * into; the raw List type is why the cast is unchecked.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> onlySource() {
		ResponseEntity<List> sources = rest.getForEntity("/sources?dataCollectorId=ApacheHttpd", List.class);
		assertEquals(HttpStatus.OK, sources.getStatusCode());
		assertEquals(1, sources.getBody().size());
		return (Map<String, Object>) sources.getBody().get(0);
	}

	/**
	 * Covers the endpoints that need no source: collectors, forms, agents, the agent jar, UI
	 * translations, the API docs and the events channel.
	 */
	@Test
	public void endpointsWithoutSource() {
		assertEquals("hello", rest.getForObject("/hello", String.class));

		String dataCollectors = rest.getForObject("/data-collectors", String.class);
		assertTrue(dataCollectors, dataCollectors.contains("\"dataCollectorId\":\"ApacheHttpd\""));
		assertTrue(dataCollectors, dataCollectors.contains("\"dataCollectorId\":\"LinuxProcFs\""));
		String form = rest.getForObject("/ApacheHttpd/form", String.class);
		assertTrue(form, form.contains("\"name\":\"serverStatusPath\""));
		assertTrue(form, form.contains("\"name\":\"httpParameters[hostname]\""));
		// A collector id that no registry knows gives 404 rather than an empty form.
		assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity("/NoSuchCollector/form", String.class).getStatusCode());
		String hosts = rest.getForObject("/ApacheHttpd/agents", String.class);
		// The in-service agent is offered as a host under the value "service".
		assertTrue(hosts, hosts.contains("\"value\":\"service\""));

		// No remote agent has connected, so the agents list is empty.
		assertEquals("[]", rest.getForObject("/agents", String.class));
		ResponseEntity<byte[]> agentJar = rest.getForEntity("/agent-jar", byte[].class);
		assertEquals(HttpStatus.OK, agentJar.getStatusCode());
		assertTrue(agentJar.getHeaders().getFirst("Content-Disposition"),
				agentJar.getHeaders().getFirst("Content-Disposition").matches("inline; filename=\"rm-agent-.*\\.jar\""));
		// A body of more than 1,000,000 bytes shows that a real jar is served and not an empty
		// file.
		assertTrue(agentJar.getBody().length > 1000000);

		HttpHeaders french = new HttpHeaders();
		french.set(HttpHeaders.ACCEPT_LANGUAGE, "fr-FR");
		// Asks for French, and the expected TITLE value and d3Format key must still be in the
		// answer.
		ResponseEntity<String> translations = rest.exchange("/ui/tr", HttpMethod.GET, new HttpEntity<>(french), String.class);
		assertTrue(translations.getBody(), translations.getBody().contains("\"TITLE\":\"Resource Monitoring\""));
		assertTrue(translations.getBody(), translations.getBody().contains("d3Format"));

		assertTrue(rest.getForObject("/v2/api-docs", String.class).contains("/data-collectors"));
		// Even without newestKnownEvent, the channel answers with the service clock header.
		assertNotNull(rest.getForEntity("/events-channel", String.class).getHeaders().getFirst("X-RMS-Service-Clock"));
	}

	@Test
	public void sourceOfApacheHttpd() {
		// create: the service reads the page once to check the parameters
		ResponseEntity<String> created = post("/ApacheHttpd/create", apacheParameters(null, 0));
		// The body is the failure message, so a rejected parameter set shows why.
		assertEquals(created.getBody(), HttpStatus.CREATED, created.getStatusCode());
		String location = created.getHeaders().getLocation().toString();
		// The id is the last path segment of Location: ".../x/abc" gives "abc".
		String sourceId = location.substring(location.lastIndexOf('/') + 1);
		// The registry was written into the temporary folder that stands as the working directory.
		assertTrue(new File(storage.getRoot(), "sourcesRegistry.json").exists());

		Map<String, Object> source = onlySource();
		assertEquals(sourceId, source.get("sourceId"));
		// The default title is built from the collector name and host:port.
		assertEquals("Apache httpd 127.0.0.1:" + apache.getAddress().getPort(), source.get("title"));
		assertEquals(HttpStatus.OK, rest.getForEntity(location, String.class).getStatusCode());

		// observations, twice: the second has the deltas
		String observations = rest.getForObject("/source-observations/{id}", String.class, sourceId);
		// The first read only sets the baseline; the second one is asserted.
		observations = rest.getForObject("/source-observations/{id}", String.class, sourceId);
		assertTrue(observations, observations.contains("\"timestamp\""));

		// a query, that also selects what it finds
		ResponseEntity<String> query = rest.getForEntity("/source-query-observables/{id}?query={query}&andSelect=true",
				String.class, sourceId, "$name = \"TOTAL_ACCESSES\"");
		assertEquals(query.getBody(), HttpStatus.OK, query.getStatusCode());
		// The body is the id of the single observable that the query matched.
		String observableId = query.getBody().trim();
		// andSelect=true made the matched observable the only selected one.
		assertEquals("[\"" + observableId + "\"]", rest.getForObject("/source-selected-observables/{id}", String.class, sourceId));
		assertTrue(rest.getForObject("/source-observables/{id}/{observableId}", String.class, sourceId, observableId)
				.contains(observableId));
		// A form post whose key is the observable id with an empty value; the service answers 204
		// with no body.
		MultiValueMap<String, String> selection = new LinkedMultiValueMap<>();
		selection.add(observableId, "");
		assertEquals(HttpStatus.NO_CONTENT, rest.postForEntity("/source-selected-observables/{id}", selection, Void.class,
				sourceId).getStatusCode());
		// An incomplete query expression is rejected with 400.
		assertEquals(HttpStatus.BAD_REQUEST, rest.getForEntity("/source-query-observables/{id}?query={query}", String.class,
				sourceId, "$name = ").getStatusCode());

		// rename, then modify: the modified source takes its collector's title again, with no " (2)"
		assertEquals(HttpStatus.BAD_REQUEST, rename(sourceId, 0, " ").getStatusCode());
		// The title has two spaces, and the rename at version 0 answers with the new version, 1.
		ResponseEntity<String> renamed = rename(sourceId, 0, "My  Apache");
		assertEquals(HttpStatus.OK, renamed.getStatusCode());
		assertEquals("1", renamed.getBody());
		// Version 0 is now stale, so a second rename conflicts.
		assertEquals(HttpStatus.CONFLICT, rename(sourceId, 0, "Other").getStatusCode());
		// Modify uses version 1, the one the rename returned, and raises it to 2.
		ResponseEntity<String> modified = post("/ApacheHttpd/modify", apacheParameters(sourceId, 1));
		assertEquals(modified.getBody(), HttpStatus.OK, modified.getStatusCode());
		assertEquals("Apache httpd 127.0.0.1:" + apache.getAddress().getPort(), onlySource().get("title"));

		// newestKnownEvent=0 returns the events since the start, including this source's addition
		// and renaming.
		String events = rest.getForObject("/events-channel?newestKnownEvent=0", String.class);
		assertTrue(events, events.contains("SOURCE_ADDED") && events.contains("SOURCE_RENAMED"));

		// delete needs the current version
		assertEquals(HttpStatus.CONFLICT,
				rest.exchange(location + "?version=1", HttpMethod.DELETE, null, String.class).getStatusCode());
		// Version 1 was stale after modify, so only version 2 deletes.
		assertEquals(HttpStatus.NO_CONTENT,
				rest.exchange(location + "?version=2", HttpMethod.DELETE, null, String.class).getStatusCode());
		// With no ApacheHttpd source left, the listing answers 404 rather than an empty list.
		assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity("/sources?dataCollectorId=ApacheHttpd", String.class).getStatusCode());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void lazyContainerOfALinuxSource() {
		// A LinuxProcFs source needs only the agent id.
		ResponseEntity<String> created = post("/LinuxProcFs/create", "{\"agentId\":\"service\"}");
		assertEquals(created.getBody(), HttpStatus.CREATED, created.getStatusCode());
		String location = created.getHeaders().getLocation().toString();
		String sourceId = location.substring(location.lastIndexOf('/') + 1);

		// the first request loads the memory counters, the second serves them as they are
		String path = "/source-observables/{id}/Linux-_proc.HOST_MEMORY_USAGE";
		// The first request loads the memory container's children, so there must be more than one.
		List<Object> loaded = (List<Object>) rest.getForObject(path, Map.class, sourceId).get("children");
		assertTrue(loaded.size() > 1);
		// A second request must return the same number of children, not a reloaded or doubled set.
		assertEquals(loaded.size(), ((List<Object>) rest.getForObject(path, Map.class, sourceId).get("children")).size());

		// A new source is at version 0, so that version deletes it.
		assertEquals(HttpStatus.NO_CONTENT,
				rest.exchange(location + "?version=0", HttpMethod.DELETE, null, String.class).getStatusCode());
	}

	@Test
	public void selectionObservedAfterItsContainerIsLoadedAgain() {
		// The creation status is not checked here; the delete at the end fails if creation did.
		ResponseEntity<String> created = post("/LinuxProcFs/create", "{\"agentId\":\"service\"}");
		String location = created.getHeaders().getLocation().toString();
		String sourceId = location.substring(location.lastIndexOf('/') + 1);
		// A three-step query that also selects the single observable it finds; its id is kept for
		// the final check.
		String observableId = rest.getForObject("/source-query-observables/{id}?query={query}&andSelect=true", String.class,
				sourceId, "$name == \"NETWORK_INTERFACES\" / true(network-interface-loopback) / $name == \"r-bytes-\"").trim();

		// loading the refreshable container again gives it new lazy interfaces; the selected one is loaded too
		rest.getForObject("/source-observables/{id}/Linux-_proc.NETWORK_INTERFACES", String.class, sourceId);
		String observations = rest.getForObject("/source-observations/{id}", String.class, sourceId);
		// The observations must still include the selected id after the reload.
		assertTrue(observableId + " in " + observations, observations.contains(observableId));

		assertEquals(HttpStatus.NO_CONTENT,
				rest.exchange(location + "?version=0", HttpMethod.DELETE, null, String.class).getStatusCode());
	}
}
