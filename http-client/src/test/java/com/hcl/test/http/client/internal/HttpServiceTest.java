/*
 * Runs the HTTP client against a JDK HttpServer on a loopback port the system picks, whose
 * handlers record each request in seen. The echo context answers 401 when a request has no
 * Authorization header and 200 otherwise. The tokens context always answers with the access token
 * fresh. So from seen, a test can check the order of the requests the client sent, including the
 * retries its filters make.
 */
package com.hcl.test.http.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hcl.test.http.client.HttpServiceFactory;
import com.hcl.test.http.client.IHttpService;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.http.client.sunrise.RestHeaderFilter;
import com.hcl.test.http.client.sunrise.SunriseAccessTokenFilter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpServiceTest {

	private HttpServer server;
	/**
	 * Lines added by the handlers in the order requests arrive; each test compares the whole list.
	 */
	private final List<String> seen = new ArrayList<>();

	@Before
	public void start() throws IOException {
		// Port 0 lets the system choose a free port, which base reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/rest/tokens/", ex -> {
			String body = read(ex.getRequestBody());
			seen.add("token " + body);
			reply(ex, 200, "{\"access_token\":\"fresh\"}");
		});
		server.createContext("/app/rest/echo", ex -> {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			seen.add(ex.getRequestMethod() + " " + auth + " " + ex.getRequestHeaders().getFirst("X-Requested-With") + " "
					+ read(ex.getRequestBody()));
			reply(ex, auth == null ? 401 : 200, "ok");
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "127.0.0.1:" + server.getAddress().getPort() + "/app/rest/";
	}

	@Test
	public void basicAuthAndFiltersSurviveClone() throws Exception {
		IHttpService service = HttpServiceFactory.service(new URI("http://ada:s%3Acret@" + base()))
				.addFilter(new RestHeaderFilter());
		// The user info is expected to be dropped from the service URI and kept only as
		// credentials; %3A becomes the colon in the password.
		assertEquals(new URI("http://" + base()), service.getUri());

		IHttpService copy = service.clone();
		IServerResponse response = copy.POST("echo").content("hello".getBytes(StandardCharsets.UTF_8)).send();

		assertEquals(200, response.getResponseCode());
		String basic = "Basic " + Base64.getEncoder().encodeToString("ada:s:cret".getBytes(StandardCharsets.UTF_8));
		// Basic credentials from the URI and the XMLHttpRequest header from RestHeaderFilter both
		// reach the server through the clone.
		assertEquals(List.of("POST " + basic + " XMLHttpRequest hello"), seen);
	}

	@Test
	public void accessTokenRenewedOn401AndResent() throws Exception {
		IHttpService service = HttpServiceFactory.service(new URI("http://" + base()));
		service.addFilter(new SunriseAccessTokenFilter(service, "offline/1"));

		IServerResponse response = service.clone().GET("echo").send();

		assertEquals(200, response.getResponseCode());
		// The first GET gets 401. The filter then posts the form-encoded refresh token, with '/'
		// as %2F, and resends the GET with the new bearer token.
		assertEquals(List.of("GET null null ", "token refresh_token=offline%2F1", "GET Bearer fresh null "), seen);
	}

	/**
	 * The timeout fails the test instead of letting it hang if send blocks.
	 */
	@Test(timeout = 20000)
	public void streamedContentFailureFailsTheSend() throws Exception {
		IHttpService service = HttpServiceFactory.service(new URI("http://" + base()));
		try {
			service.POST("echo").content(os -> {
				throw new IOException("disk gone");
			}).send();
			fail("the request was sent although its content could not be written");
		} catch (IOException expected) {
		}
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		is.transferTo(os);
		return os.toString(StandardCharsets.UTF_8);
	}

	/**
	 * The body length is declared before writing, and closing the body stream ends the exchange.
	 */
	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
