/*
 * Holds the settings for one base URI and turns them into requests. Each request() builds a new
 * HttpClient from the current timeout, TLS and proxy settings, then passes it with this service to
 * a ServerRequest. The request calls back into beforeSend and afterReceive at send time, so
 * filters added after request() but before send() still apply. Timeout, TLS or proxy changes made
 * after request() do not reach a request already created.
 */
package com.hcl.test.http.client.internal;

import com.hcl.test.http.client.IHttpService;
import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.RequestFilter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpService implements IHttpService {

	private final URI uri;
	/**
	 * Null means no connect timeout; see timeout(int).
	 */
	private Duration timeout;
	/**
	 * Built from a caller's trust store; request() rejects it when certChecksDisabled is also set.
	 */
	private SSLContext sslContext;
	private boolean certChecksDisabled;
	private ProxySelector proxy;
	private List<RequestFilter> filters;
	
	/*
	 * Accepts any certificate; used only when certificate checks are disabled.
	 */
	private static final TrustManager[] TRUST_ALL = { new X509TrustManager() {
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}
	}

	};

	public HttpService(URI uri) {
		// Runs before this.uri is assigned, and addFilter creates the filter list on first use.
		if (uri.getUserInfo() != null) {
			addFilter(new BasicAuthFilter(uri.getUserInfo()));
			try {
				// strip the user info, credentials are sent by the filter
				uri = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
			} catch (URISyntaxException e) {
				throw new RuntimeException(e);
			}
		}
		this.uri = uri;
	}
	
	@Override
	public IHttpService clone() {
		HttpService ret = (HttpService) clone(uri);
		if (filters != null) {
			ret.filters = new ArrayList<>(filters);
		}
		return ret;
	}

	@Override
	public IHttpService clone(URI uri) {
		// Filters are not copied here, except that user info in the given uri adds its own auth
		// filter through the constructor; only clone() copies the list, as a new list holding the
		// same filter objects.
		HttpService ret = new HttpService(uri);
		ret.timeout = this.timeout;
		ret.sslContext = this.sslContext;
		ret.certChecksDisabled = this.certChecksDisabled;
		ret.proxy = this.proxy;
		return ret;
	}

	@Override
	public IHttpService timeout(int timeout) {
		// Zero or negative clears the timeout: timeout(1500) sets a 1.5 s connect timeout, while
		// timeout(0) makes getTimeout() return 0.
		this.timeout = timeout > 0 ? Duration.ofMillis(timeout) : null;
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
	public IHttpService proxy(Proxy proxy) {
		// Only DIRECT and HTTP are accepted; an HTTP proxy's address must be an InetSocketAddress
		// for the cast.
		switch(proxy.type()) {
		case DIRECT:
			this.proxy = null;
			break;
		case HTTP:
			this.proxy = ProxySelector.of((InetSocketAddress) proxy.address());
			break;
		case SOCKS:
			throw new UnsupportedOperationException("SOCKS proxy not supported by this library on Java 9+");
		}
		return this;
	}

	@Override
	public IHttpService trustStore(KeyStore store) throws KeyStoreException, KeyManagementException {
		// Null returns to the default trust; otherwise TLS trusts the certificates in this store.
		if (store == null) {
			sslContext = null;
		} else {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(store);
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, tmf.getTrustManagers(), null);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		return this;
	}

	@Override
	public IHttpService certificateChecksDisabled(boolean disabled) {
		this.certChecksDisabled = disabled;
		return this;
	}

	@Override
	public IServerRequest request(String uri) throws IOException {
		URI resolvedUri = uri == null ? this.uri : this.uri.resolve(uri);
		HttpClient.Builder builder = HttpClient.newBuilder();
		if (timeout != null) builder.connectTimeout(timeout);
		// The clash with a trust store is only detected here, not in the setters.
		if (certChecksDisabled) {
			if (sslContext != null) {
				throw new IllegalStateException("Either certCheckDisabled=true or a non-null trust store can be specified");
			}
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, TRUST_ALL, null);
				builder.sslContext(context);
			} catch (NoSuchAlgorithmException | KeyManagementException e) {
				throw new IOException("Failed to setup HTTPS while applying option certCheckDisabled=true");
			}
			
		}
		if (sslContext != null) builder.sslContext(sslContext);
		if (proxy != null) builder.proxy(proxy);
		return new ServerRequest(this, builder.build(), resolvedUri);
	}
	
	/**
	 * Runs every filter in insertion order; ServerRequest calls this before each attempt,
	 * including resends.
	 */
	public void beforeSend(RequestFilter.IReflexiveServerRequest request) {
		if (filters == null) {
			return;
		}
		for (RequestFilter f : filters) {
			f.beforeSend(request);
		}
	}
	
	/**
	 * Stops at the first filter that returns true, so later filters never see that response.
	 */
	public boolean afterReceive(ServerResponse response) throws IOException {
		if (filters != null) {
			for (RequestFilter f: filters) {
				if (f.afterReceive(response)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public URI getUri() {
		return uri;
	}

	@Override
	public int getTimeout() {
		return timeout == null ? 0 : (int) timeout.toMillis();
	}

	@Override
	public boolean isCertificateChecksDisabled() {
		return certChecksDisabled;
	}
}
