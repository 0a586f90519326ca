/*
 * REST client for one server base URL, working through a supplied RestTemplate and sending any
 * headers added with withHeader. checkServiceAvailable probes /hello and turns transport failures
 * into specific exceptions or false. gatherTask posts the client to /remote-gate and yields a task
 * URI or null. getTask reads a task from that URI, and setTaskResult posts its result back to it.
 * Headers affect only calls made after they are added.
 */
package com.hcl.test.remote.client.rest;

import static com.hcl.test.remote.client.http.tools.RemoteClientHttpsException.RemoteClientHttpsExceptionDetails.HTTPS_CERTIFICATE_ISSUE;
import static com.hcl.test.remote.client.http.tools.RemoteClientHttpsException.RemoteClientHttpsExceptionDetails.HTTPS_EXPECTED;

import com.hcl.test.remote.client.http.tools.RemoteClientHttpsException;
import com.hcl.test.remote.shared.RemoteClient;
import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;

import java.net.SocketException;
import java.net.URI;

import javax.net.ssl.SSLHandshakeException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class RemoteRestClient {
	private String serverBaseUrl;
	private RestTemplate restTemplate;
	/**
	 * Null until the first withHeader call; each request method checks for null and then sends no
	 * extra headers.
	 */
	private MultiValueMap<String, String> headers;

	public RemoteRestClient(String serverBaseUrl, RestTemplate restTemplate) {
		this.serverBaseUrl = serverBaseUrl;
		this.restTemplate = restTemplate;
	}

	public void withHeader(String name, String value) {
		if (headers == null) {
			headers = new LinkedMultiValueMap<>();
		}
		// add appends, so repeating a name sends that header with several values rather than
		// replacing it.
		headers.add(name, value);
	}

	public boolean checkServiceAvailable() {
		try {
			HttpEntity<Object> requestEntity = headers != null ? new HttpEntity<>(headers) : null;
			ResponseEntity<String> response = restTemplate.exchange(serverBaseUrl + "/hello", HttpMethod.GET, requestEntity, String.class);
			// Any body other than exactly "hello" reports the service as unavailable.
			return response.getBody().equals("hello");
		} catch (HttpClientErrorException e) {
			if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
				throw new RemoteClientNotFoundException(serverBaseUrl);
			}
			throw e;
		} catch (ResourceAccessException e) {
			// Over plain http:, a SocketException mentioning "end of file" is taken to mean the
			// server expects HTTPS, so it is reported as HTTPS_EXPECTED.
			if (serverBaseUrl.startsWith("http:")) {
				if (e.getCause() instanceof SocketException && e.getCause().getMessage().contains("end of file")) {
					throw new RemoteClientHttpsException(HTTPS_EXPECTED);
				}
			}
			// A handshake failure is reported as a certificate issue whatever the scheme; any
			// other access failure just means unavailable.
			if (e.getCause() instanceof SSLHandshakeException) {
				throw new RemoteClientHttpsException(HTTPS_CERTIFICATE_ISSUE);
			}
			return false;
		} catch (RestClientException e) {
			return false;
		}
	}

	@SuppressWarnings("null")
	public URI gatherTask(RemoteClient client) throws RestClientException {
		String gatherUri = serverBaseUrl + "/remote-gate";
		// The shared headers are copied so the per-call clock header does not pile up in the
		// instance map across calls.
		MultiValueMap<String, String> localHeaders = headers != null ? new LinkedMultiValueMap<>(headers) : new LinkedMultiValueMap<>();
		// Sends the client's current time in epoch milliseconds with each gather request.
		localHeaders.add("X-RMS-Client-Clock", Long.toString(System.currentTimeMillis()));
		HttpEntity<RemoteClient> requestEntity = new HttpEntity<>(client, localHeaders);

		URI location;
		try {
			ResponseEntity<Void> responseEntity = restTemplate.exchange(gatherUri, HttpMethod.POST, requestEntity, Void.class);
			HttpStatus statusCode = responseEntity.getStatusCode();
			switch (statusCode) {
				// 303 See Other means a task was assigned; its URI comes from the Location header.
				case SEE_OTHER:
					location = responseEntity.getHeaders().getLocation();
					break;
				// 204 No Content means no task is waiting, which the caller sees as null.
				case NO_CONTENT:
					return null;
				default:
					throw new RestClientException("Received unexpected status " + statusCode + " " + statusCode.getReasonPhrase());
			}
		} catch (HttpClientErrorException e) {
			HttpStatus statusCode = e.getStatusCode();
			throw new RestClientException("Received unexpected status " + statusCode + " " + e.getResponseBodyAsString() + "; " + e);
		} catch (HttpServerErrorException e) {
			HttpStatus statusCode = e.getStatusCode();
			// For 501 Not Implemented, the server's response body alone becomes the message.
			if (statusCode == HttpStatus.NOT_IMPLEMENTED) {
				throw new RestClientException(e.getResponseBodyAsString());
			}
			throw new RestClientException("Received unexpected status " + statusCode + " " + statusCode.getReasonPhrase() + "; " + e);
		}

		return location;
	}

	public RemoteTask getTask(URI taskUri) throws RestClientException {
		HttpEntity<Object> requestEntity = headers != null ? new HttpEntity<>(headers) : null;
		// Nothing is caught here, so whatever the RestTemplate throws for error statuses reaches
		// the caller unchanged.
		ResponseEntity<RemoteTask> responseEntity = restTemplate.exchange(taskUri, HttpMethod.GET, requestEntity, RemoteTask.class);
		RemoteTask task;
		HttpStatus statusCode = responseEntity.getStatusCode();
		switch (statusCode) {
			// Only 200 OK is accepted; other success codes, such as 204, throw.
			case OK:
				task = responseEntity.getBody();
				break;
			default:
				throw new RestClientException("Received unexpected status " + statusCode + " " + statusCode.getReasonPhrase());
		}
		return task;
	}

	public void setTaskResult(URI taskUri, RemoteTaskResult taskResult) throws RestClientException {
		HttpEntity<RemoteTaskResult> requestEntity = headers != null ? new HttpEntity<>(taskResult, headers) : new HttpEntity<>(taskResult);
		ResponseEntity<Void> responseEntity = restTemplate.exchange(taskUri, HttpMethod.POST, requestEntity, Void.class);
		HttpStatus statusCode = responseEntity.getStatusCode();
		switch (statusCode) {
			// The server must answer 204 No Content; even 200 OK is treated as unexpected.
			case NO_CONTENT:
				break;
			default:
				throw new RestClientException("Received unexpected status " + statusCode + " " + statusCode.getReasonPhrase());
		}
	}
}
