package com.hcl.test.qs.rms;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The project's rm-service for a test, started as its users start it: java -jar rm-service/target/rm-service.jar
 * on a free loopback port, in a temporary working directory (it writes its sources there). Shared with the tests of
 * rm-execution and of the host example through this module's test jar.
 */
public final class RmServiceProcess implements AutoCloseable {
	private final Process process;
	private final URL url;

	/** Starts the service from the module folder of a test and waits until it answers its hello. */
	public RmServiceProcess() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		File dir = Files.createTempDirectory("rm-service").toFile();
		File log = new File(dir, "service.log");
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
				new File("../rm-service/target/rm-service.jar").getAbsolutePath(), "--server.address=127.0.0.1",
				"--server.port=" + port).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		url = new URL("http://127.0.0.1:" + port + "/");
		for (int i = 0; call("GET", "rm/hello", null) == null; i++) {
			if (i == 240 || !process.isAlive()) {
				throw new AssertionError(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
			}
			Thread.sleep(250);
		}
	}

	/** @return The base URL of the service, the one that RMSInstance takes (the service is under rm/) */
	public URL getUrl() {
		return url;
	}

	/**
	 * Sends a request to the service, with a JSON body when it starts with '{', else a text one: the connection, or
	 * null when the service does not answer yet.
	 */
	public HttpURLConnection call(String method, String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url, path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		try {
			c.getResponseCode();
			return c;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
