/*
 * Collects one request's settings and sends it through the HttpClient made by its HttpService.
 * Header setters write straight into a java.net.http builder. The method and body are kept aside
 * until send(), since the builder takes them together. Before every attempt, doSend lets the
 * service's filters edit the request, and after each response it lets them ask for a resend.
 */
package com.hcl.test.http.client.internal;

import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.http.client.RequestFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerRequest implements RequestFilter.IReflexiveServerRequest {
	
	/**
	 * Counts resends, not attempts: at most 11 sends in total.
	 */
	private static final int MAX_REDIRECTS = 10;

	private static Logger log = LoggerFactory.getLogger(ServerRequest.class);
	
	private final HttpService service;
	private final HttpClient client;
	private final URI uri;
	private final URL url;
	private final HttpRequest.Builder builder;
	
	private String method = "GET";
	/**
	 * Default body is empty, so a request given no content sends none.
	 */
	private BodySupplier body = () -> { return HttpRequest.BodyPublishers.noBody(); };
	
	/**
	 * uri must be absolute with a protocol that URL supports, or toURL() fails.
	 */
	public ServerRequest(HttpService service, HttpClient client, URI uri) throws MalformedURLException {
		this.service = service;
		this.client = client;
		this.uri = uri;
		this.url = uri.toURL();
		this.builder = HttpRequest.newBuilder(uri);
	}

	@Override
	public URL getURL() {
		return url;
	}
	
	@Override
	public URI getURI() {
		return uri;
	}
	
	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public IServerRequest method(String method) {
		this.method = method;
		return this;
	}

	@Override
	public IServerRequest accept(String value) {
		this.builder.setHeader("Accept", value);
		return this;
	}
	
	@Override
	public IServerRequest acceptLanguage(String value) {
		this.builder.setHeader("Accept-Language", value);
		return this;
	}

	@Override
	public IServerRequest header(String name, String value) {
		// setHeader replaces any earlier value for the name, while addHeader appends another.
		this.builder.setHeader(name, value);
		return this;
	}
	

	@Override
	public IServerRequest addHeader(String name, String value) {
		this.builder.header(name, value);
		return this;
	}

	@Override
	public IServerRequest content(byte[] postData) {
		this.body = () -> { return HttpRequest.BodyPublishers.ofByteArray(postData); };
		return this;
	}
	
	@Override
	public IServerRequest content(byte[] buffer, int offset, int length) {
		this.body = () -> { return HttpRequest.BodyPublishers.ofByteArray(buffer, offset, length); };
		return this;
	}
	
	@Override
	public IServerRequest bufferedContent(IServerRequest.IContent content) {
		// Content is written into memory when send() runs, so a write failure surfaces as an
		// IOException from send().
		this.body = () -> {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			content.write(buffer);
			return HttpRequest.BodyPublishers.ofByteArray(buffer.toByteArray());
		};
		return this;
	}
	
	@Override
	public IServerRequest content(IServerRequest.IContent content) {
		this.body = () -> {
			// Streamed: each time the publisher needs a stream, toInputStream starts a new writer
			// thread.
			return HttpRequest.BodyPublishers.ofInputStream(() -> toInputStream(content));
		};
		return this;
	}

	@Override
	public IServerRequest contentType(String value) {
		this.builder.setHeader("Content-Type", value);
		return this;
	}

	@Override
	public IServerRequest timeout(int millisec) {
		// Limits the wait for this response; the builder rejects zero or negative durations.
		this.builder.timeout(Duration.ofMillis(millisec));
		return this;
	}

	
	@Override
	public IServerResponse send() throws IOException {
		// The publisher is created once here, and resends in doSend reuse it.
		this.builder.method(method, body.get());
		return doSend();
	}
	
	private IServerResponse doSend() throws IOException {
		// resend while a filter asks for it, at most MAX_REDIRECTS times
		for (int redirects = 0;;) {
			service.beforeSend(this);
			HttpRequest request = this.builder.build();
			try { 
				HttpResponse<InputStream> response = client.send(
							request, 
							HttpResponse.BodyHandlers.ofInputStream());
				ServerResponse wrapped = new ServerResponse(response);
				// The counter is only checked when a filter asks for a resend. After 10 resends,
				// the next such response is returned as is. The unread body is closed before the
				// next attempt.
				if (service.afterReceive(wrapped) && redirects++ < MAX_REDIRECTS) {
					response.body().close();
					continue;	
				}
				return wrapped;
			} catch (InterruptedException e) {
				throw new IOException("Send was interrupted", e);
			}
		}
	}
	
	/**
	 * A new thread runs content.write into the pipe's output and always closes it, which gives the
	 * reader end of stream.
	 */
	private static InputStream toInputStream(IServerRequest.IContent content) {
		PipedOutputStream out = new PipedOutputStream();
		// One-element array so the writer thread and the reader's read() share the failure.
		IOException[] failure = new IOException[1];
		try {
			PipedInputStream in = new PipedInputStream(out) {
				@Override
				public synchronized int read() throws IOException {
					int c = super.read();
					// the reader sees the writer's failure instead of a clean end
					if (c == -1 && failure[0] != null) {
						throw new IOException("Error while writing content", failure[0]);
					}
					return c;
				}
			};
			new Thread(() -> {
				try {
					content.write(out);
				} catch (IOException e) {
					log.error("Error while writing content", e);
					failure[0] = e;
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}).start();
			return in;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	private static interface BodySupplier {
		HttpRequest.BodyPublisher get() throws IOException;
	}

}
