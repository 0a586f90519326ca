package com.hcl.test.http.client.sunrise;

import com.hcl.test.http.client.RequestFilter;

/**
 * Sets a header on every outgoing request so the server treats it as an ajax call.
 */
public class RestHeaderFilter extends RequestFilter {
	private static final String X_REQUESTED_WITH = "X-Requested-With";
	private static final String XML_HTTP_REQUEST = "XMLHttpRequest";

	/**
	 * Add X-Requested-With header to indicate that the request is ajax.
	 */
	@Override
	public void beforeSend(final IReflexiveServerRequest request) {
		request.header(X_REQUESTED_WITH, XML_HTTP_REQUEST);
	}
}
