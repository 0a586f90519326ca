/*
 * Stand-in for the test server that the qs plug-in and the datasets client talk to (a server not
 * to be had): a loopback HTTP server keeping in memory what it is sent. It answers only the REST
 * paths those clients call: offline token renewal, version, team spaces and projects, results
 * and reports (one request or an upload session), agents, execution status, datasets with their
 * cursors, and the usage metrics api/v1/version and api/v1/datapoints. Given a resource-monitoring
 * service (an rm-service), it hosts it as a test server does: rm/hello with the X-RMS-VERSION header
 * and the project-scoped rm/ paths, answered by calling that service's own endpoints, with the tags
 * of its sources, which belong to the test server.
 */
package com.hcl.test.testserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TestServer {

	private static final ObjectMapper JSON = new ObjectMapper();

	private static final Pattern RESULTS = Pattern.compile("/rest/projects/([^/]+)/results/(?:([^/]+)/(?:(reports)/)?)?");
	private static final Pattern UPLOADS = Pattern.compile("/rest/projects/([^/]+)/uploads/([^/]*)");
	private static final Pattern AGENTS = Pattern.compile("/rest/(?:spaces/([^/]+)/)?agents/([^/]*)");
	private static final Pattern SPACE = Pattern.compile("/rest/spaces/([^/]+)/");
	private static final Pattern JOB = Pattern.compile(".*/rest/projects/([^/]+)/(?:jobs/([^/]+)/|executions/([^/]+)(?:/status)?)");
	private static final Pattern DATASETS = Pattern.compile(".*/([^/]+)/datasets/(?:([^/]+)/(?:(file)/|cursors/([^/]+)/(rows/(next/)?|metadata/)?)?)?");
	private static final Pattern RM = Pattern.compile("/rest/projects/([^/]+)/rm/(data-collectors/|tags/|sources/(?:([^/]+)/(observations/)?)?)");
	/** The version of the resource-monitoring service hosted, one that has tags (10.0.0 has none). */
	private static final String RM_VERSION = "10.1.0";

	private final HttpServer server;
	private String offlineToken;
	private final List<String> accessTokens = new ArrayList<>();
	private final Map<String, ObjectNode> spaces = new LinkedHashMap<>();
	private final Map<String, ObjectNode> projects = new LinkedHashMap<>();
	private final Map<String, ObjectNode> results = new LinkedHashMap<>();
	private final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
	private final Map<String, byte[]> contents = new HashMap<>();
	private final Map<String, ObjectNode> agents = new LinkedHashMap<>();
	private final Map<String, ObjectNode> jobs = new HashMap<>();
	private final Map<String, Dataset> datasets = new LinkedHashMap<>();
	private final ArrayNode datapoints = JSON.createArrayNode();
	private String rmService;
	private final Map<String, List<String>> rmTags = new LinkedHashMap<>();
	private int lastId;

	/** Binds the loopback address; port 0 takes a free port. */
	public TestServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public TestServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** From now on each request needs an access token obtained with this offline token. */
	public synchronized TestServer requireOfflineToken(String token) {
		this.offlineToken = token;
		return this;
	}

	public synchronized TestServer addSpace(String id, String displayName, String slug) {
		spaces.put(slug, JSON.createObjectNode().put("id", id).put("displayName", displayName).put("slug", slug));
		return this;
	}

	/** A project in the team space with the given id, or in none when it is null. */
	public synchronized TestServer addProject(String id, String name, String spaceId) {
		projects.put(id, JSON.createObjectNode().put("id", id).put("name", name).put("spaceId", spaceId));
		return this;
	}

	/** A dataset of a project: its first line holds the column names. */
	public synchronized TestServer addDataset(String projectId, String id, List<List<String>> lines) {
		datasets.put(projectId + "/" + id, new Dataset(id, lines.get(0), new ArrayList<>(lines.subList(1, lines.size()))));
		return this;
	}

	/** Hosts the resource-monitoring service at this URL (such as http://localhost:8080/rm). */
	public synchronized TestServer hostResourceMonitoring(String url) {
		rmService = url.replaceAll("/+$", "");
		return this;
	}

	/** A tag of a source of the resource-monitoring service. */
	public synchronized TestServer addRmTag(String sourceId, String tag) {
		rmTags.computeIfAbsent(sourceId, id -> new ArrayList<>()).add(tag);
		return this;
	}

	/** The usage metrics data points received, in order. */
	public synchronized ArrayNode getDatapoints() {
		return datapoints.deepCopy();
	}

	/** The content of a published report: the bytes of its zip, or of its upload session. */
	public synchronized byte[] getReportContent(String resultId, int report) {
		return contents.get(resultId + "/" + report);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Reply reply;
			synchronized (this) {
				reply = dispatch(ex);
			}
			byte[] body = reply.body == null ? new byte[0] : reply.body instanceof byte[] ? (byte[]) reply.body : JSON.writeValueAsBytes(reply.body);
			if (reply.body != null) {
				ex.getResponseHeaders().set("Content-Type", reply.body instanceof byte[] ? "application/octet-stream" : "application/json");
			}
			ex.sendResponseHeaders(reply.code, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(body);
				}
			}
		} finally {
			ex.close();
		}
	}

	private Reply dispatch(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();

		if (path.equals("/")) {
			return new Reply(200, null);
		}
		// the token renewal of any context root, such as the /test/ of the execution services
		if (path.endsWith("/rest/tokens/") && method.equals("POST")) {
			return renewToken(query(new String(body, StandardCharsets.UTF_8)).get("refresh_token"));
		}
		// the version is read before any token: the client asks for one only when the projects answer 401
		if (path.equals("/results/rest/version/")) {
			return new Reply(200, JSON.createObjectNode().put("current", 3).put("supported", 1));
		}
		if (offlineToken != null) {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.startsWith("Bearer ") || !accessTokens.contains(auth.substring(7))) {
				return error(401, "An access token is needed");
			}
		}
		if (path.equals("/api/v1/version")) {
			return new Reply(200, JSON.createObjectNode().put("version", "test server stand-in"));
		}
		if (path.equals("/api/v1/datapoints") && method.equals("POST")) {
			datapoints.addAll((ArrayNode) JSON.readTree(body));
			return new Reply(204, null);
		}
		if (path.equals("/rest/spaces/")) {
			return new Reply(200, JSON.createArrayNode().addAll(spaces.values()));
		}
		if (path.equals("/rest/projects/")) {
			return new Reply(200, JSON.createObjectNode().set("data", JSON.createArrayNode().addAll(projects.values())));
		}
		if (rmService != null && path.equals("/rm/hello")) {
			Reply hello = rm(ex, "/hello");
			if (hello.code / 100 == 2) {
				ex.getResponseHeaders().set("X-RMS-VERSION", RM_VERSION);
			}
			return hello;
		}
		Matcher m;
		if (rmService != null && (m = RM.matcher(path)).matches()) {
			return projects.containsKey(m.group(1)) ? rm(ex, m, query) : error(404, "No project " + m.group(1));
		}
		if ((m = UPLOADS.matcher(path)).matches()) {
			return upload(ex, method, m.group(2), body);
		}
		if ((m = RESULTS.matcher(path)).matches()) {
			if (!projects.containsKey(m.group(1))) {
				return error(404, "No project " + m.group(1));
			}
			if (m.group(2) == null) {
				return method.equals("POST") ? publish(ex, m.group(1), null, body) : listResults(m.group(1), query);
			}
			ObjectNode result = results.get(m.group(2));
			if (result == null) {
				return error(404, "No result " + m.group(2));
			}
			if (m.group(3) != null) {
				return publish(ex, m.group(1), result, body);
			}
			return result(method, result, body);
		}
		if ((m = AGENTS.matcher(path)).matches()) {
			return agent(method, m.group(1) == null ? "" : m.group(1), m.group(2), query, body);
		}
		if ((m = SPACE.matcher(path)).matches() && spaces.containsKey(m.group(1))) {
			return new Reply(200, spaces.get(m.group(1)));
		}
		if ((m = JOB.matcher(path)).matches()) {
			return job(method, m.group(1) + "/" + (m.group(2) != null ? m.group(2) : m.group(3)), m.group(2) != null, body);
		}
		if ((m = DATASETS.matcher(path)).matches()) {
			return dataset(method, m, query, body);
		}
		return error(404, "Not served by the stand-in: " + method + " " + path);
	}

	private Reply renewToken(String refreshToken) {
		if (offlineToken == null || !offlineToken.equals(refreshToken)) {
			return error(403, "The offline token is not valid");
		}
		String accessToken = UUID.randomUUID().toString();
		accessTokens.add(accessToken);
		return new Reply(200, JSON.createObjectNode().put("access_token", accessToken));
	}

	private Reply upload(HttpExchange ex, String method, String id, byte[] body) throws IOException {
		if (method.equals("POST") && id.isEmpty()) {
			String session = nextId("upload");
			uploads.put(session, new ByteArrayOutputStream());
			ex.getResponseHeaders().set("Resource-Id", session);
			ex.getResponseHeaders().set("Location", ex.getRequestURI().getPath() + session);
			return new Reply(201, null);
		}
		ByteArrayOutputStream upload = uploads.get(id);
		if (upload == null || !method.equals("PUT")) {
			return error(404, "No upload session " + id);
		}
		if (!String.valueOf(upload.size()).equals(ex.getRequestHeaders().getFirst("content-offset"))
				|| !digest(body).equals(ex.getRequestHeaders().getFirst("digest"))) {
			return error(400, "The chunk does not follow the upload or does not match its digest");
		}
		upload.write(body);
		return new Reply(204, null);
	}

	/**
	 * Publishes a result (result null) or a report of it: the main object comes as JSON alone,
	 * as the first entry of a zip followed by the report contents, or as JSON naming an upload
	 * session that holds the contents.
	 */
	private Reply publish(HttpExchange ex, String projectId, ObjectNode result, byte[] body) throws IOException {
		ObjectNode main;
		byte[] content = null;
		String uploadId = ex.getRequestHeaders().getFirst("Upload-Id");
		if ("application/octet-stream".equals(ex.getRequestHeaders().getFirst("Content-Type"))) {
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
				ZipEntry first = zip.getNextEntry();
				if (first == null || !first.getName().equals("mainObject.json")) {
					return error(400, "The zip does not start with mainObject.json");
				}
				main = (ObjectNode) JSON.readTree(zip.readAllBytes());
			}
			content = body;
		} else {
			main = (ObjectNode) JSON.readTree(body);
			if (uploadId != null) {
				ByteArrayOutputStream upload = uploads.remove(uploadId);
				if (upload == null || !String.valueOf(upload.size()).equals(ex.getRequestHeaders().getFirst("Upload-Size"))) {
					return error(400, "The upload session " + uploadId + " is unknown or of another size");
				}
				content = upload.toByteArray();
			}
		}
		String location = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
		if (result == null) {
			String id = nextId("result");
			main.put("id", id);
			main.set("project", projects.get(projectId));
			results.put(id, main);
			if (content != null && main.path("reports").size() > 0) {
				contents.put(id + "/0", content);
			}
			ex.getResponseHeaders().set("Location", location + id);
		} else {
			if (!result.path("reports").isArray()) {
				result.putArray("reports");
			}
			ArrayNode reports = (ArrayNode) result.get("reports");
			reports.add(main);
			if (content != null) {
				contents.put(result.get("id").asText() + "/" + (reports.size() - 1), content);
			}
			ex.getResponseHeaders().set("Location", location + reports.size());
		}
		return new Reply(201, null);
	}

	private Reply listResults(String projectId, Map<String, String> query) {
		ArrayNode list = JSON.createArrayNode();
		for (ObjectNode result : results.values()) {
			long start = result.path("startDate").asLong();
			if (result.get("project").get("id").asText().equals(projectId)
					&& (!query.containsKey("from") || start >= Long.parseLong(query.get("from")))
					&& (!query.containsKey("to") || start <= Long.parseLong(query.get("to")))
					&& (!query.containsKey("test.id") || query.get("test.id").equals(result.path("test").path("id").asText()))) {
				list.add(result);
			}
		}
		return new Reply(200, JSON.createObjectNode().set("results", list));
	}

	private Reply result(String method, ObjectNode result, byte[] body) throws IOException {
		switch (method) {
		case "GET":
			return new Reply(200, result);
		case "DELETE":
			results.remove(result.get("id").asText());
			return new Reply(204, null);
		case "PATCH":
			JsonNode update = JSON.readTree(body);
			for (String field : new String[] { "startDate", "duration", "status", "verdict", "rmTags" }) {
				if (update.hasNonNull(field)) {
					result.set(field, update.get(field));
				}
			}
			if (update.path("tags").isObject()) {
				List<JsonNode> tags = new ArrayList<>();
				result.path("tags").forEach(tags::add);
				update.get("tags").path("remove").forEach(tags::remove);
				update.get("tags").path("add").forEach(tags::add);
				result.putArray("tags").addAll(tags);
			}
			return new Reply(204, null);
		default:
			return error(405, method);
		}
	}

	/** The agents of a team space slug, or of the server when it is empty. */
	private Reply agent(String method, String slug, String id, Map<String, String> query, byte[] body) throws IOException {
		switch (method) {
		case "GET":
			if (id.isEmpty()) {
				ArrayNode list = JSON.createArrayNode();
				agents.forEach((key, agent) -> {
					if (key.startsWith(slug + "/")) {
						list.add(agent);
					}
				});
				return new Reply(200, list);
			}
			ObjectNode agent = agents.get(slug + "/" + id);
			return agent == null ? error(404, "No agent " + id) : new Reply(200, agent);
		case "POST":
			ObjectNode created = identify((ObjectNode) JSON.readTree(body));
			created.put("id", nextId("agent"));
			agents.put(slug + "/" + created.get("id").asText(), created);
			return new Reply(201, created);
		case "PUT":
			ObjectNode updated = identify((ObjectNode) JSON.readTree(body));
			String key = slug + "/" + (id.isEmpty() ? updated.path("id").asText() : id);
			if (!agents.containsKey(key)) {
				return error(404, "No agent " + key);
			}
			updated.put("id", key.substring(slug.length() + 1));
			agents.put(key, updated);
			return new Reply(200, updated);
		case "DELETE":
			return agents.remove(slug + "/" + id) == null ? error(404, "No agent " + id) : new Reply(204, null);
		default:
			return error(405, method);
		}
	}

	/** Gives an id to each capability, value group and value of an agent that has none yet. */
	private ObjectNode identify(ObjectNode agent) {
		for (JsonNode capability : agent.path("capabilities")) {
			if (!capability.hasNonNull("id")) {
				((ObjectNode) capability).put("id", nextId("capability")).put("lastModified", System.currentTimeMillis());
			}
			for (JsonNode values : capability.path("value")) {
				if (!values.hasNonNull("id")) {
					((ObjectNode) values).put("id", nextId("values"));
				}
				for (JsonNode value : values.path("capability")) {
					if (!value.hasNonNull("id")) {
						((ObjectNode) value).put("id", nextId("value"));
					}
				}
			}
		}
		return agent;
	}

	/** Jobs (variables at the top) and executions (variables inside the execution data). */
	private Reply job(String method, String key, boolean isJob, byte[] body) throws IOException {
		ObjectNode job = jobs.computeIfAbsent(key, k -> {
			ObjectNode created = JSON.createObjectNode();
			(isJob ? created : created.with("internal").with("execution").with("job")).putArray("variables");
			return created;
		});
		if (method.equals("PATCH")) {
			job.setAll((ObjectNode) JSON.readTree(body));
			return new Reply(204, null);
		}
		return new Reply(200, job);
	}

	private Reply dataset(String method, Matcher m, Map<String, String> query, byte[] body) throws IOException {
		String projectId = m.group(1);
		if (m.group(2) == null) {
			ArrayNode list = JSON.createArrayNode();
			datasets.forEach((key, dataset) -> {
				if (key.equals(projectId + "/" + query.get("assetId"))) {
					list.add(dataset.metadata());
				}
			});
			return new Reply(200, JSON.createObjectNode().set("data", list));
		}
		Dataset dataset = datasets.get(projectId + "/" + m.group(2));
		if (dataset == null) {
			return error(404, "No dataset " + m.group(2));
		}
		if (m.group(3) != null) {
			return new Reply(200, dataset.csv());
		}
		String cursorName = m.group(4);
		if (cursorName == null) {
			return new Reply(200, dataset.metadata());
		}
		String rows = m.group(5);
		if (rows == null) {
			return dataset.cursor(method, cursorName, body);
		}
		Cursor cursor = dataset.cursors.get(cursorName);
		if (cursor == null) {
			return error(404, "No cursor " + cursorName);
		}
		if (rows.equals("metadata/")) {
			return new Reply(200, dataset.metadata());
		}
		if (m.group(6) != null) {
			return new Reply(200, dataset.next(cursor));
		}
		return dataset.rows(method, query, body);
	}

	/** The project-scoped paths of the resource-monitoring service, with the tags of the sources. */
	private Reply rm(HttpExchange ex, Matcher m, Map<String, String> query) throws IOException {
		String sourceId = m.group(3);
		if (m.group(2).equals("data-collectors/")) {
			return rm(ex, "/data-collectors");
		}
		if (m.group(2).equals("tags/")) {
			ArrayNode tags = JSON.createArrayNode();
			rmTags.values().stream().flatMap(List::stream).distinct().forEach(tags::add);
			return new Reply(200, tags);
		}
		if (m.group(4) != null) {
			return rm(ex, "/source-observations/" + encode(sourceId)
					+ (query.containsKey("maxAgeMillis") ? "?maxAgeMillis=" + encode(query.get("maxAgeMillis")) : ""));
		}
		Reply sources = rm(ex, "/sources" + (sourceId != null ? "?sourceId=" + encode(sourceId)
				: query.containsKey("dataCollectorId") ? "?dataCollectorId=" + encode(query.get("dataCollectorId")) : ""));
		if (sources.code != 200) {
			return sources;
		}
		List<String> wanted = new ArrayList<>();
		for (String item : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
			if (item.startsWith("tag=")) {
				wanted.add(URLDecoder.decode(item.substring(4), StandardCharsets.UTF_8));
			}
		}
		ArrayNode list = JSON.createArrayNode();
		for (JsonNode source : (JsonNode) sources.body) {
			List<String> tags = rmTags.getOrDefault(source.path("sourceId").asText(), List.of());
			tags.forEach(((ObjectNode) source).putArray("tags")::add);
			if (wanted.isEmpty() || tags.stream().anyMatch(wanted::contains)) {
				list.add(source);
			}
		}
		return new Reply(200, sourceId != null ? list.get(0) : list);
	}

	/**
	 * A GET of the resource-monitoring service, with the Accept and Accept-Language of the request: its
	 * code, its clock header and its body (JSON, or bytes).
	 */
	private Reply rm(HttpExchange ex, String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(rmService + path).openConnection();
		for (String header : new String[] { "Accept", "Accept-Language" }) {
			if (ex.getRequestHeaders().containsKey(header)) {
				c.setRequestProperty(header, ex.getRequestHeaders().getFirst(header));
			}
		}
		int code = c.getResponseCode();
		if (c.getHeaderField("X-RMS-Service-Clock") != null) {
			ex.getResponseHeaders().set("X-RMS-Service-Clock", c.getHeaderField("X-RMS-Service-Clock"));
		}
		byte[] body;
		try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
			body = in == null ? new byte[0] : in.readAllBytes();
		}
		boolean json = String.valueOf(c.getContentType()).startsWith("application/json") && body.length > 0;
		return new Reply(code, json ? JSON.readTree(body) : body.length > 0 ? body : null);
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private String nextId(String kind) {
		return kind + (++lastId);
	}

	private static Reply error(int code, String detail) {
		return new Reply(code, JSON.createObjectNode().put("type", "about:blank").put("title", "Error " + code)
				.put("status", String.valueOf(code)).put("detail", detail));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String item : raw.split("&")) {
				int eq = item.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(item.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(item.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static String digest(byte[] data) {
		try {
			return "sha=" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final class Reply {
		final int code;
		final Object body;

		Reply(int code, Object body) {
			this.code = code;
			this.body = body;
		}
	}

	private static final class Cursor {
		int position;
		boolean wrap;
	}

	/** A dataset: column names and rows, numbered from 1 by the REST calls. */
	private static final class Dataset {
		final String id;
		final List<String> columns;
		final List<List<String>> rows;
		final Map<String, Cursor> cursors = new HashMap<>();

		Dataset(String id, List<String> columns, List<List<String>> rows) {
			this.id = id;
			this.columns = columns;
			this.rows = rows;
		}

		ObjectNode metadata() {
			ObjectNode md = JSON.createObjectNode().put("datasetId", id).put("uniqId", id).put("displayName", id)
					.put("displayPath", id + ".csv").put("canonicalPath", "/" + id + ".csv").put("totalRows", rows.size())
					.put("currentRow", 0).put("namesRow", 1).put("contentStartsOn", 2).put("separator", ",");
			columns.forEach(md.putArray("columnNames")::add);
			return md;
		}

		byte[] csv() {
			StringBuilder sb = new StringBuilder(String.join(",", columns)).append('\n');
			rows.forEach(row -> sb.append(String.join(",", row)).append('\n'));
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}

		Reply cursor(String method, String name, byte[] body) throws IOException {
			switch (method) {
			case "POST":
				Cursor cursor = new Cursor();
				cursor.wrap = JSON.readTree(body).path("wrap").asBoolean();
				cursors.put(name, cursor);
				return new Reply(200, null);
			case "PUT":
				// a ping, or the saving of the changes, which are already applied to the rows
				return cursors.containsKey(name) ? new Reply(200, null) : error(404, "No cursor " + name);
			case "DELETE":
				return cursors.remove(name) == null ? error(404, "No cursor " + name) : new Reply(200, null);
			default:
				return error(405, method);
			}
		}

		/** The next row of the cursor, or row number -1 at the end when it does not wrap. */
		ObjectNode next(Cursor cursor) {
			if (cursor.position == rows.size() && cursor.wrap) {
				cursor.position = 0;
			}
			ObjectNode next = JSON.createObjectNode().put("clientVersionIsCurrent", true);
			ArrayNode content = next.putArray("rowContent");
			if (cursor.position < rows.size()) {
				rows.get(cursor.position).forEach(content.addArray()::add);
				next.putArray("rowNumbers").add(++cursor.position);
			} else {
				next.putArray("rowNumbers").add(-1);
			}
			return next;
		}

		Reply rows(String method, Map<String, String> query, byte[] body) throws IOException {
			switch (method) {
			case "GET":
				int row = Integer.parseInt(query.get("row"));
				if (row < 1 || row > rows.size()) {
					return error(404, "No row " + row);
				}
				ArrayNode list = JSON.createArrayNode();
				rows.get(row - 1).forEach(list.addArray()::add);
				return new Reply(200, list);
			case "POST": {
				// added at the given row number, or at the end when it is out of the rows
				JsonNode add = JSON.readTree(body);
				int at = add.path("rowNumber").asInt();
				int index = at < 1 || at > rows.size() ? rows.size() : at - 1;
				for (int i = 0; i < add.path("deleteCount").asInt() && index < rows.size(); i++) {
					rows.remove(index);
				}
				rows.addAll(index, values(add.path("rowContent")));
				return new Reply(200, null);
			}
			case "PUT": {
				JsonNode set = JSON.readTree(body);
				List<List<String>> values = values(set.path("rowContent"));
				for (int i = 0; i < values.size(); i++) {
					int number = set.path("rowNumbers").path(i).asInt();
					if (number < 1 || number > rows.size()) {
						return error(404, "No row " + number);
					}
					rows.set(number - 1, values.get(i));
				}
				return new Reply(200, null);
			}
			case "DELETE":
				int from = Integer.parseInt(query.get("fromRow"));
				int to = Math.min(Integer.parseInt(query.get("toRow")), rows.size());
				if (from < 1 || from > to) {
					return error(400, "No rows " + from + " to " + to);
				}
				rows.subList(from - 1, to).clear();
				return new Reply(200, null);
			default:
				return error(405, method);
			}
		}

		private static List<List<String>> values(JsonNode rowsNode) {
			List<List<String>> values = new ArrayList<>();
			for (JsonNode rowNode : rowsNode) {
				List<String> row = new ArrayList<>();
				rowNode.forEach(v -> row.add(v.asText()));
				values.add(row);
			}
			return values;
		}
	}

}
