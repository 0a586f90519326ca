/*
 * Lists the root causes a source failure can carry when it raises RMException.
 */
package com.hcl.test.rm.extension.source;

import com.hcl.test.rm.model.exception.RMException;

public enum SourceRootCause implements RMException.RootCause {

	UNSUPPORTED_PLATFORM,
	CONNECT_FAILURE,
	UNAUTHORIZED,
	WRONG_CREDENTIALS,
	RESOURCE_NOT_FOUND,
	OTHER_ERROR;

}
