/*
 * Wraps a java.net.http response whose body is an InputStream. Headers are read by first value. A
 * failed status check throws an IOException whose text includes the method, URI and status, and
 * for non-HTML responses the body itself.
 */
package com.hcl.test.http.client.internal;

import com.hcl.test.http.client.IServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

public class ServerResponse implements IServerResponse {

	private final HttpResponse<InputStream >response;
	
	public ServerResponse(HttpResponse<InputStream> response) {
		this.response = response;
	}
	
	@Override
	public int getResponseCode() throws IOException {
		return response.statusCode();
	}

	@Override
	public String getResponseMessage() throws IOException {
		// HttpResponse has no equivalent of getResponseMessage
		return null;
	}
	
	@Override
	public String getContentEncoding() {
		return this.response.headers().firstValue("Content-Encoding").orElse(null);
	}

	@Override
	public String getHeaderField(String name) {
		return this.response.headers().firstValue(name).orElse(null);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return response.body();
	}

	@Override
	public void expectStatusCode(int expectedCode, String what, Runnable beforeCheck) throws IOException {
		// The status is read before beforeCheck runs, and beforeCheck runs even when the status
		// matches.
		int code = response.statusCode();
		if (beforeCheck != null) {
			beforeCheck.run();
		}
		if (code != expectedCode) {
			reportFailure(what);
		}
	}

	@Override
	public void reportFailure(String what) throws IOException {
		HttpRequest request = response.request();
		String msg = extractMessage();
		String error = what + " failed. " + request.method() + " "+request.uri()+" responded: "+response.statusCode();
		if (msg != null) {
			error +=" "+msg;
		}
		throw new IOException(error);
	}

	private String extractMessage() throws IOException {
		String contentType = response.headers().firstValue("Content-Type").orElse(null);
		// HTML error pages are left out of the message.
		if (contentType != null && contentType.startsWith("text/html")) {
			return null;
		}
		String encoding = response.headers().firstValue("Content-Encoding").orElse(null);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try (InputStream is = response.body()) {
			if (is != null) {
				byte[] buffer = new byte[1024];
				for (int len; (len = is.read(buffer)) != -1;) {
					os.write(buffer, 0, len);
				}
			}
		}
		try {
			// The Content-Encoding value is used as a charset name, with ISO-8859-1 when it is
			// absent or unknown.
			return new String(os.toByteArray(), encoding != null ? encoding : StandardCharsets.ISO_8859_1.name());
		} catch (UnsupportedEncodingException e) {
			return new String(os.toByteArray(), StandardCharsets.ISO_8859_1.name());
		}
	}


}
