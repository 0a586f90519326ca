/*
 * Collects one request's method, headers, body and timeouts; nothing reaches the network until
 * send. send opens connections through the owning HttpService, lets its filters ask for a resend,
 * and wraps the last connection in a ServerResponse. Headers are kept as lists per name, so header
 * replaces a value and addHeader appends one.
 */
package com.hcl.test.http.client.internal;

import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.IServerResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerRequest implements IServerRequest {
	
	/**
	 * Allows up to 11 connections: the first send plus 10 resends.
	 */
	private static final int MAX_REDIRECTS = 10;
	private final HttpService service;
	private final URL url;
	private String method = "GET";
	private boolean doInput = true;
	/**
	 * A HashMap, so the order in which different header names are sent is not fixed.
	 */
	private Map<String, List<String>> properties = new HashMap<>();
	private IContent content;
	private int connectTimeout;
	private int readTimeout;
	private boolean isChunkedMode;
	
	ServerRequest(HttpService server, URL url) {
		this.service = server;
		this.url = url;
	}
	
	@Override
	public URL getURL() {
		return url;
	}
	
	@Override
	public ServerRequest method(String method) {
		this.method = method;
		return this;
	}

	@Override
	public ServerRequest doInput(boolean doInput) {
		this.doInput = doInput;
		return this;
	}
	
	@Override
	public IServerRequest accept(String contentType) {
		header("Accept", contentType);
		// A null content type removes the Accept header and turns input off.
		return doInput(contentType != null);
	}

	@Override
	public IServerRequest acceptLanguage(String language) {
		return header("Accept-Language", language);
	}
	
	@Override
	public ServerRequest header(String key, String value) {
	    if (value == null) {
	        properties.remove(key);
	    } else {
    		List<String> list = new ArrayList<>(1); // generally just one value needed
    		list.add(value);
    		properties.put(key, list);
	    }
		return this;
	}
	
	@Override
	public ServerRequest addHeader(String key, String value) {
		if (value == null) {
			// Unlike header, where null removes the entry, a null value here is rejected.
			throw new NullPointerException("value"); // $NON-NLS-1$
		}
		
		properties.computeIfAbsent(key, k -> new ArrayList<>())
			.add(value);
		
		return this;
	}

	@Override
	public ServerRequest connectTimeout(int timeout) {
		this.connectTimeout = timeout;
		return this;
	}

	@Override
	public ServerRequest readTimeout(int timeout) {
		this.readTimeout = timeout;
		return this;
	}

	@Override
	public ServerRequest contentType(String contentType) {
		return header("Content-Type", contentType);
	}
	
	@Override
	public ServerRequest content(IContent content) {
		this.content = content;
		// content and chunkedContent overwrite each other; whichever is called last sets both the
		// body and the mode.
		this.isChunkedMode = false;
		return this;
	}
	
	@Override
	public ServerRequest chunkedContent(IContent content) {
		this.content = content;
		this.isChunkedMode = true;
		return this;
	}

	private HttpURLConnection createUrlConnection() throws IOException {
		HttpURLConnection connection = service.createConnection(url);
		connection.setRequestMethod(method);
		connection.setDoOutput(content != null);
		connection.setDoInput(doInput);
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);

		// stream the content in chunks instead of buffering it to compute its length
		if (content != null && isChunkedMode) {
			// A chunk length of 0 makes HttpURLConnection use its default chunk size; this must be
			// set before getOutputStream.
			connection.setChunkedStreamingMode(0);
		}
		
		// Stored headers are added before the filters run, so a filter can add to or replace them.
		properties.forEach((k, lv) -> lv.forEach(v -> connection.addRequestProperty(k, v)));
		service.prepareRequest(connection);
		if (content != null) {
			// Runs again on every resend, so the content must be able to write itself more than
			// once; the stream is closed here, not by the content.
			try (OutputStream os = connection.getOutputStream()) {
				content.write(os);
			}
		}

		return connection;
	}

	@Override
	public IServerResponse send() throws IOException {
		HttpURLConnection connection = null;
		int redirects = 0;
		// Every pass opens a fresh connection to the same url.
		do {
			connection = createUrlConnection();
			// When a body was written, getOutputStream has already connected, so this call then
			// does nothing.
			connection.connect();
		} while (service.processResponse(connection) && redirects++ < MAX_REDIRECTS);
		
		// If the limit is reached while filters still ask for a resend, the last connection is
		// returned as it is.
		return new ServerResponse(connection);
	} 
}
