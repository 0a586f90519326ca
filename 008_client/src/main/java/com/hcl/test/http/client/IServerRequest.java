/*
 * Declares a chainable request: each setter returns the same request, and send() performs it and
 * yields the response.
 */
package com.hcl.test.http.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

public interface IServerRequest {

	URL getURL();
	
	IServerRequest method(String method);
	
	IServerRequest accept(String value);
	IServerRequest acceptLanguage(String value);
	
	IServerRequest header(String name, String value);
	IServerRequest addHeader(String name, String value);
	
	IServerRequest bufferedContent(IContent content);
	IServerRequest content(byte[] postData);
	IServerRequest content(byte[] postData, int offset, int length);
	IServerRequest content(IContent content);
	
	
	IServerRequest contentType(String value);
	
	IServerRequest timeout(int millisec);
	
	IServerResponse send() throws IOException;
	
	@FunctionalInterface
	public interface IContent {
		void write(OutputStream os) throws IOException;
	}
	
}
