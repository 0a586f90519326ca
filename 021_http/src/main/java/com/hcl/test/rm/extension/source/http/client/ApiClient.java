package com.hcl.test.rm.extension.source.http.client;

import com.hcl.test.rm.extension.source.http.client.auth.Authentication;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Client of a REST API below a base path: the API classes issue their GETs through it. The
 * rest template carries the connection settings, and an authentication, when set, is applied to
 * every request.
 */
public class ApiClient {

	private RestTemplate restTemplate;
	private String basePath;
	private Authentication authentication;

	public ApiClient(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public void setBasicAuth(final String username, final String password) {
		final String auth = new StringBuilder(String.valueOf(username)).append(":").append(password != null ? password : "").toString();
		final String authHeader = "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(Charset.forName("UTF-8")));
		authentication = (queryParams, headers) -> headers.set(HttpHeaders.AUTHORIZATION, authHeader);
	}

	/**
	 * A null value gives no parameter.
	 */
	public MultiValueMap<String, String> parameterToMultiValueMap(String name, Object value) {
		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		if (value != null) {
			params.add(name, value.toString());
		}
		return params;
	}

	/**
	 * GETs the base path followed by the path, whose {variables} are expanded, and reads the JSON
	 * answer as the return type. The variables and the query parameters may be null.
	 */
	public <T> T invokeAPI(String path, Map<String, ?> uriVariables, MultiValueMap<String, String> queryParams, Class<T> returnType) throws RestClientException {
		if (queryParams == null) {
			queryParams = new LinkedMultiValueMap<>();
		}
		HttpHeaders headers = new HttpHeaders();
		headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		if (authentication != null) {
			authentication.applyToParams(queryParams, headers);
		}
		UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(basePath).path(path).queryParams(queryParams);
		return restTemplate.exchange(builder.buildAndExpand(uriVariables != null ? uriVariables : Collections.emptyMap()).toUri(),
				HttpMethod.GET, new HttpEntity<>(headers), returnType).getBody();
	}
}
