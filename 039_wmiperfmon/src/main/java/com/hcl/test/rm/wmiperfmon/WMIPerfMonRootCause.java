package com.hcl.test.rm.wmiperfmon;

import com.hcl.test.rm.model.exception.RMException;

/**
 * Errors of the PDH and Win32 calls made by WMIPerfMonSource.
 */
public enum WMIPerfMonRootCause implements RMException.RootCause {

	NETWORK_PATH_NOT_FOUND,
	ACCESS_DENIED,
	WRONG_CREDENTIALS,
	PDH_OTHER_ERROR,
	OTHER_ERROR

}
