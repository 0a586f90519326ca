/*
 * Root-cause codes for HTTP and HTTPS failures, which RMException uses to classify connection
 * errors.
 */
package com.hcl.test.rm.extension.source.http;

import com.hcl.test.rm.model.exception.RMException;

public enum HttpRootCause implements RMException.RootCause {
	
	HTTP_EXPECTS_HTTPS,
	HTTPS_EXPECTS_HTTP,
	HTTPS_HOSTNAME_NOT_VERIFIED,
	HTTPS_CERTIFICATE_ISSUE,
	HTTPS_KEY_MANAGEMENT_EXCEPTION,
	HTTP_OTHER_ERROR;

}
