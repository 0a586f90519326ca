package com.hcl.test.http.client.internal;

import com.hcl.test.http.client.RequestFilter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Sends the user info of the service URI ("user:password") as Basic credentials.
 */
class BasicAuthFilter extends RequestFilter {

	private final String authorization;

	BasicAuthFilter(String userInfo) {
		this.authorization = "Basic " + Base64.getEncoder().encodeToString(userInfo.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void beforeSend(IReflexiveServerRequest request) {
		request.header("Authorization", authorization);
	}

}
