package com.hcl.test.qs.status;

import com.hcl.test.qs.ServerInstance;

/**
 * This class is similar to ServerStatus, but it just checks if the constructor
 * URL can give us a server. We rely on the URL string which may not contain
 * ‘:{port}’ in case of a request to non standard port.
 * 
 * This class does not perform any http calls
 * 
 *
 */
public class URLStatus implements IServerStatus {

	private final String error;

	/**
	 * Validates the string only, with no HTTP call. The error is fixed at construction.
	 */
	public URLStatus(String hostOrUrl) {
		this.error = ServerInstance.validateServerUrl(hostOrUrl);
	}

	@Override
	public boolean isOK() {
		return error == null;
	}

	@Override
	public boolean isRemediable() {
		// Always false, since checking the same string again gives the same result.
		return false;
	}

	@Override
	public String getError() {
		return error;
	}

}
