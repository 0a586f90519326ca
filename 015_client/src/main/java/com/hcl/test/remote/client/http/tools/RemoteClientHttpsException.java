/*
 * Unchecked exception that carries an enum reason for an HTTPS failure and may wrap the underlying
 * cause. Callers branch on the reason read through getExceptionDetails.
 */
package com.hcl.test.remote.client.http.tools;

public class RemoteClientHttpsException extends RuntimeException {
	public static enum RemoteClientHttpsExceptionDetails {
		HTTPS_EXPECTED,
		HTTPS_CERTIFICATE_ISSUE,
		HTTPS_HOSTNAME_NOT_VERIFIED,
		HTTPS_KEY_MANAGEMENT_EXCEPTION
	}

	private RemoteClientHttpsExceptionDetails exceptionDetails;

	/**
	 * No message or cause is set here, so the details value is the only information this exception
	 * carries.
	 */
	public RemoteClientHttpsException(RemoteClientHttpsExceptionDetails exceptionDetails) {
		this.exceptionDetails = exceptionDetails;
	}

	public RemoteClientHttpsException(RemoteClientHttpsExceptionDetails exceptionDetails,
			Throwable t) {
		super(t);
		this.exceptionDetails = exceptionDetails;
	}

	public RemoteClientHttpsExceptionDetails getExceptionDetails() {
		return exceptionDetails;
	}
}
