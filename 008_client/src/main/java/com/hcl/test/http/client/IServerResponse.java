/*
 * Declares read access to a received response, plus two helpers that turn an unexpected status
 * into an IOException.
 */
package com.hcl.test.http.client;

import java.io.IOException;
import java.io.InputStream;

public interface IServerResponse {

	int getResponseCode() throws IOException;
	String getResponseMessage() throws IOException;
	
	String getContentEncoding();
	String getHeaderField(String name);
	
	InputStream getInputStream() throws IOException;
	
	@Deprecated(since="11.0.0-java11")
	default InputStream getErrorStream() {
		try {
			return getInputStream();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	void expectStatusCode(int expectedCode, String what, Runnable beforeCheck) throws IOException;
	
	void reportFailure(String what) throws IOException;
	
}
