/*
 * Unchecked exception raised when the server's availability probe answers 404; it keeps the base
 * URL that was probed.
 */
package com.hcl.test.remote.client.rest;

public class RemoteClientNotFoundException extends RuntimeException {
	private String serverBaseUrl;

	public RemoteClientNotFoundException(String serverBaseUrl) {
		this.serverBaseUrl = serverBaseUrl;
	}

	public String getServerBaseUrl() {
		return serverBaseUrl;
	}
}
