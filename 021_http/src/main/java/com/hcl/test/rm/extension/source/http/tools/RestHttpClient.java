/*
 * Performs HTTP GET requests configured once from RMHttpParameters. The constructor fixes the
 * request headers: Accept, plus an optional Basic Authorization. It also picks a timed request
 * factory by the secure flag and wraps it in a RestTemplate. Every request reuses that same
 * header-only entity. getInternal runs the exchange and turns Spring's exceptions into RMException
 * root causes. It checks connection failures first, then TLS problems when secure, then HTTP
 * status codes. get returns just the response body.
 */
package com.hcl.test.rm.extension.source.http.tools;

import com.hcl.test.rm.extension.source.SourceRootCause;
import com.hcl.test.rm.extension.source.http.HttpRootCause;
import com.hcl.test.rm.extension.source.http.RMHttpConstants;
import com.hcl.test.rm.extension.source.http.RMHttpParameters;
import com.hcl.test.rm.extension.source.http.nls.RMHttpNLSMessages;
import com.hcl.test.rm.extension.source.nls.RMSourceNLSMessages;
import com.hcl.test.rm.model.exception.RMException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Base64;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class RestHttpClient {
	private static Log log = LogFactory.getLog(RestHttpClient.class); 
	
	/**
	 * Kept after construction so that error handling can read the secure and credentials flags.
	 */
	private RMHttpParameters httpParameters;
	private RestTemplate restTemplate;
	/**
	 * Holds headers only, with no body, and is shared by every request.
	 */
	private HttpEntity<String> requestEntity;
	
	public RestHttpClient(RMHttpParameters httpParameters) {
		this.httpParameters = httpParameters;
		
		HttpHeaders headers = new HttpHeaders();
	    headers.add("Accept", "*/*");

		// The Authorization header is fixed here, so changes to the credentials after construction
		// are not picked up.
		if (httpParameters.isCredentials()) {
			setBasicAuth(headers, httpParameters.getUsername(), httpParameters.getPassword());
		}
		
		// When secure, the first argument is doNotVerifyHostname and the second is
		// trustSelfSignedCertificate.
		final SimpleClientHttpRequestFactory requestFactory = httpParameters.isSecure() ?
				new TrustingClientHttpsRequestFactory(httpParameters.isDoNotVerifyHostname(), httpParameters.isTrustSelfSignedCertificate()) :
				new SimpleClientHttpRequestFactory();
				
		requestFactory.setConnectTimeout(RMHttpConstants.CONNECT_TIMEOUT_MS);
		requestFactory.setReadTimeout(RMHttpConstants.READ_TIMEOUT_MS);
		
	    restTemplate = new RestTemplate(requestFactory);

	    requestEntity = new HttpEntity<>(headers);
	}
	
	/**
	 * Encodes "username:password" as UTF-8 Base64. For example, "u" with a null password gives
	 * "u:", then "dTo=", so the header is "Basic dTo=". A null username becomes "null".
	 */
	private void setBasicAuth(HttpHeaders headers, final String username, final String password) {
		final String auth = new StringBuilder(String.valueOf(username)).append(":").append(password != null ? password : "").toString();
		
		final byte[] encodedAuth = Base64.getEncoder().encode(auth.getBytes(Charset.forName("UTF-8")));
		final String authHeader = new StringBuilder("Basic ").append(new String(encodedAuth, Charset.forName("UTF-8"))).toString();
		headers.add("Authorization", authHeader);
	}

	public HttpHeaders getHeadersInternal() {
		return requestEntity.getHeaders();
	}
	
	/**
	 * May return null when the response has no body. It throws the same RMExceptions as
	 * getInternal.
	 */
	public <T> T get(final URI uri, Class<T> clazz) {
		ResponseEntity<T> responseEntity = getInternal(uri, clazz);
		
		return responseEntity.getBody();
	}
	
	/**
	 * HttpClientErrorException covers 4xx responses only. 5xx responses raise a different Spring
	 * exception, which is not caught here and propagates unchanged.
	 */
	public <T> ResponseEntity<T> getInternal(final URI uri, Class<T> clazz) {
		
		try {
			return restTemplate.exchange(uri, HttpMethod.GET, requestEntity, clazz);
		} catch (ResourceAccessException e) {
			log.trace(e.getMessage(), e);
			Throwable cause = e.getCause();
			
			// An unknown host, a refused connection or a timeout are all reported as
			// CONNECT_FAILURE.
			if (cause instanceof UnknownHostException ||
					cause instanceof ConnectException ||
					cause instanceof SocketTimeoutException) {
				throw new RMException(SourceRootCause.CONNECT_FAILURE,
						RMSourceNLSMessages.instance,
						e);
			}
			
			// TLS causes are only examined for secure connections.
			if (httpParameters.isSecure()) {
		        		        		
				if (cause instanceof SSLHandshakeException) {
					throw new RMException(HttpRootCause.HTTPS_CERTIFICATE_ISSUE, RMHttpNLSMessages.instance, e);
				}
				
				// An SSLException mentioning "plaintext" is taken to mean the server answered with
				// plain HTTP.
				if (cause instanceof SSLException && cause.getMessage().contains("plaintext")) {
					throw new RMException(HttpRootCause.HTTPS_EXPECTS_HTTP,RMHttpNLSMessages.instance, e);
				}
			}
			
			// Any other access failure, including unmatched TLS errors, falls back to
			// RESOURCE_NOT_FOUND.
			throw new RMException(SourceRootCause.RESOURCE_NOT_FOUND,
					RMSourceNLSMessages.instance,
					e);
		} catch (HttpClientErrorException e) {
			switch(e.getStatusCode()) {
				case NOT_FOUND:
					throw new RMException(SourceRootCause.RESOURCE_NOT_FOUND,
							RMSourceNLSMessages.instance,
							e);
					
				// A 401 response means wrong credentials if credentials were sent, and
				// unauthorized otherwise.
				case UNAUTHORIZED:
					throw new RMException(httpParameters.isCredentials() ?
							SourceRootCause.WRONG_CREDENTIALS :
							SourceRootCause.UNAUTHORIZED,
							RMSourceNLSMessages.instance,
							e);
					
				// A 400 response over plain HTTP whose body mentions "HTTPS" means the server
				// wants TLS. Any other 400 falls through into default.
				case BAD_REQUEST:
					if (!httpParameters.isSecure() && e.getResponseBodyAsString().contains("HTTPS")) {
						throw new RMException(HttpRootCause.HTTP_EXPECTS_HTTPS,RMHttpNLSMessages.instance, e);
					}
					
				default:
					break;
			}
			
			// Other statuses, such as 403, are logged with their code and raised as
			// HTTP_OTHER_ERROR.
			log.warn(new StringBuilder("Got status code ").append(e.getStatusCode()).toString(), e);

			throw new RMException(HttpRootCause.HTTP_OTHER_ERROR, RMHttpNLSMessages.instance, e);
		}
	}
}
