/*
 * Builds an ApiClient over a RestTemplate from connection parameters, an explicit URI, or both.
 * The parameters decide the TLS request factory and basic authentication. An explicit URI takes
 * precedence over the address derived from the parameters.
 */
package com.hcl.test.rm.extension.source.http.client;

import com.hcl.test.rm.extension.source.http.RMHttpConstants;
import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.extension.source.http.tools.TrustingClientHttpsRequestFactory;

import java.net.URI;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class ApiClientBuilder {

	private RMHttpParameters httpParameters;
	private URI uri;
	
	public ApiClientBuilder withHttpParameters(RMHttpParameters httpParameters) {
		this.httpParameters = httpParameters;
		
		return this;
	}
	
	public ApiClientBuilder withUri(URI uri) {
		this.uri = uri;
		
		return this;
	}
	
	public ApiClient build() {
		// Only checked when assertions are enabled. Otherwise, a build with neither value set gets
		// no base path.
		assert (httpParameters != null || uri != null);
		
		// A URI given alone never selects the trusting factory, so an https URI then goes through
		// the default factory.
		final SimpleClientHttpRequestFactory requestFactory = (httpParameters == null || !httpParameters.isSecure()) ?
				new SimpleClientHttpRequestFactory() :
				new TrustingClientHttpsRequestFactory(
						httpParameters.isDoNotVerifyHostname(),
						httpParameters.isTrustSelfSignedCertificate());
				
		// Applied to whichever factory was chosen, so both kinds get 10-second timeouts.
		requestFactory.setConnectTimeout(RMHttpConstants.CONNECT_TIMEOUT_MS);
		requestFactory.setReadTimeout(RMHttpConstants.READ_TIMEOUT_MS);
		final RestTemplate restTemplate = new RestTemplate(requestFactory);
		final ApiClient client = new ApiClient(restTemplate);
		
		if (uri != null) {
			client.setBasePath(uri.toString());
		}
		
		if (httpParameters != null) {
			if (httpParameters.isCredentials()) {
				client.setBasicAuth(httpParameters.getUsername(), httpParameters.getPassword());
			}
			
			// The parameters supply the base path only when no URI was given. createUri may throw
			// IllegalArgumentException here.
			if (uri == null) {
				client.setBasePath(httpParameters.createUri().toString());
			}
		}
		
		return client;
	}
}
