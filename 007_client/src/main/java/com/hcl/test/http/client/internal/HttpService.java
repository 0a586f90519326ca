/*
 * Holds the client settings for one base URI and turns them into connections. request resolves a
 * path and builds a ServerRequest, which then calls back into this class: createConnection applies
 * the proxy, socket factory and host name verifier, prepareRequest lets each filter adjust the
 * connection, and processResponse asks the filters whether to send again. User info in the base
 * URI becomes a basic-auth filter. All settings are plain fields without synchronization, so clone
 * gives a copy whose filter list can be changed separately.
 */
package com.hcl.test.http.client.internal;

import com.hcl.test.http.client.IHttpService;
import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.IUrlConnectionFactory;
import com.hcl.test.http.client.RequestFilter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpService implements IHttpService, IUrlConnectionFactory {
	
	static {
		PatchHack.addPatchSupport();
	}
	private final URI uri;
	private int timeout;
	/**
	 * Stays null until the first addFilter, and null means no filters; the list order is the order
	 * the filters run in.
	 */
	private List<RequestFilter> filters;
	private Proxy proxy;
	private SSLSocketFactory socketFactory;
	private HostnameVerifier hostnameVerifier;

	public HttpService(URI uri) {
		if (uri.getUserInfo() != null) {
			addFilter(new BasicAuthFilter(uri.getUserInfo()));
			
			try {
				uri = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
			} catch (URISyntaxException e) {
				throw new RuntimeException(e);
			}
		}
		this.uri = uri;
	}

	@Override
	public IHttpService clone() {
		// The stored uri already has no user info, so this constructor adds no second auth filter;
		// the copied list still holds the first one, and the filter objects themselves are shared.
		HttpService ret = new HttpService(uri);
		ret.timeout = timeout;
		ret.filters = filters == null ? null : new ArrayList<>(filters);
		ret.socketFactory = socketFactory;
		ret.hostnameVerifier = hostnameVerifier;
		ret.proxy = proxy;
		return ret;
	}

	@Override
	public IHttpService timeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	@Override
	public IHttpService proxy(Proxy proxy) {
		this.proxy = proxy;
		return this;
	}

	@Override
	public IHttpService addFilter(RequestFilter filter) {
		if (filters == null) {
			filters = new ArrayList<>();
		}
		filters.add(filter);
		return this;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public boolean isCertificateChecksDisabled() {
		if (socketFactory == NoSecurity.FACTORY && hostnameVerifier == NoSecurity.HOSTNAME_VERIFIER) {
			return true;
		}
		return false;
	}


	@Override
	public URI getUri() {
		return uri;
	}

	@Override
	public IServerRequest request(String uri) throws IOException {
		URI resolvedUri = uri == null ? this.uri : this.uri.resolve(uri);
		URL fullUrl = resolvedUri.toURL();

		ServerRequest request = new ServerRequest(this, fullUrl);
		// Timeouts of 0 (the default) and -1 both leave the request at 0, which HttpURLConnection
		// treats as no timeout; other negative values reach setConnectTimeout, which throws.
		if (timeout != -1) {
			request.connectTimeout(timeout);
			request.readTimeout(timeout);
		}
		return request;
	}
	
	@Override
	public HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
		// Redirects are not followed by the connection; a resend only happens when a filter's
		// afterReceive returns true in processResponse.
		connection.setInstanceFollowRedirects(false);
		if (connection instanceof HttpsURLConnection) {
			HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;;
			// Null fields leave the connection's default TLS settings in place.
			if (socketFactory != null) {
				httpsConnection.setSSLSocketFactory(socketFactory);
			}
			if (hostnameVerifier != null) {
				httpsConnection.setHostnameVerifier(hostnameVerifier);
			}
		}
		return connection;
	}

	public void prepareRequest(HttpURLConnection connection) {
		if (filters == null) {
			return;
		}
		for (RequestFilter f : filters) {
			f.beforeSend(connection);
		}
	}

	public boolean processResponse(HttpURLConnection connection) throws IOException {
		if (filters != null) {
			// The first filter returning true ends the loop and tells ServerRequest.send to build
			// and send a new connection; later filters are not asked.
			for (RequestFilter f : filters) {
				if (f.afterReceive(connection, this)) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public IHttpService socketFactory(SSLSocketFactory socketFactory) {
		this.socketFactory = socketFactory;
		return this;
	}
	
	@Override
	public IHttpService hostnameVerifier(HostnameVerifier verifier) {
		this.hostnameVerifier = verifier;
		return this;
	}

	@Override
	public IHttpService trustStore(KeyStore store) throws KeyStoreException, KeyManagementException {
		if (store == null) {
			return socketFactory(null);
		}
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			// The context trusts the certificates in store through the default trust manager
			// algorithm.
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tmf.getTrustManagers(), null);
			return socketFactory(sslContext.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public IHttpService certificateChecksDisabled(boolean disabled) {
		if (disabled) {
			return socketFactory(NoSecurity.FACTORY)
				.hostnameVerifier(NoSecurity.HOSTNAME_VERIFIER);
		} else {
			if (socketFactory == NoSecurity.FACTORY) {
				socketFactory(null);
			}
			if (hostnameVerifier == NoSecurity.HOSTNAME_VERIFIER) {
				hostnameVerifier(null);
			}
			return this;
		}
	}
}
