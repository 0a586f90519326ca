/*
 * Describes an HTTP client tied to one base URI. Its setters return the service so calls can be
 * chained. request resolves a path against that base and returns an IServerRequest to finish and
 * send, and the GET, POST, PATCH and DELETE helpers only set the method on that request.
 * Certificate settings combine a trust store, a socket factory and a host name verifier.
 */
package com.hcl.test.http.client;

import java.io.IOException;
import java.net.Proxy;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public interface IHttpService {
	IHttpService timeout(int timeout);

	IHttpService addFilter(RequestFilter filter);

	IHttpService proxy(Proxy proxy);

	IHttpService trustStore(KeyStore ksTrust) throws KeyStoreException, KeyManagementException;

	IHttpService hostnameVerifier(HostnameVerifier verifier);

	IHttpService socketFactory(SSLSocketFactory socketFactory);

	/**
	 * Turns certificate and host name checks off, or restores the defaults.
	 * See also {@link #trustStore(KeyStore)}.
	 */
	IHttpService certificateChecksDisabled(boolean toDisable);

	/**
	 * In HttpService a null uri targets the base URI itself, and any other value goes through
	 * URI.resolve against it.
	 */
	IServerRequest request(String uri) throws IOException;

	default IServerRequest GET(String uri) throws IOException {
		return request(uri).method("GET");
	}

	default IServerRequest POST(String uri) throws IOException {
		return request(uri).method("POST");
	}

	default IServerRequest PATCH(String uri) throws IOException {
		return request(uri).method("PATCH");
	}

	default IServerRequest DELETE(String uri) throws IOException {
		return request(uri).method("DELETE");
	}

	URI getUri();

	int getTimeout();

	boolean isCertificateChecksDisabled();
	
	public IHttpService clone();
}
