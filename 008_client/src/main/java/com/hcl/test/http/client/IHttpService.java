/*
 * Declares a configurable HTTP client bound to a base URI. Setters return the service so calls
 * chain, request() turns a path into an IServerRequest, and the verb helpers only set that
 * request's method; clone copies the settings for reuse.
 */
package com.hcl.test.http.client;

import java.io.IOException;
import java.net.Proxy;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;

public interface IHttpService {

	IHttpService timeout(int timeoutMs);
	IHttpService addFilter(RequestFilter filter);
	IHttpService proxy(Proxy proxy);
	IHttpService trustStore(KeyStore store) throws KeyStoreException, KeyManagementException;
	IHttpService certificateChecksDisabled(boolean disabled);
	IServerRequest request(String uri) throws IOException;
	
	/**
	 * Shorthand for request(uri) followed by method("GET"); the other verb helpers below work the
	 * same way.
	 */
	default IServerRequest GET(String uri) throws IOException {
		return request(uri).method("GET");
	}

	default IServerRequest POST(String uri) throws IOException {
		return request(uri).method("POST");
	}
	
	default IServerRequest PATCH(String uri) throws IOException {
		return request(uri).method("PATCH");
	}
	
	default IServerRequest DELETE(String uri) throws IOException{
		return request(uri).method("DELETE");
	}
	
	URI getUri();
	int getTimeout();
	boolean isCertificateChecksDisabled();
	IHttpService clone();
	IHttpService clone(URI uri);
	
}
