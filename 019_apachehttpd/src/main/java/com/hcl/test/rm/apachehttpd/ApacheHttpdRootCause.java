/*
 * Root causes reported when an Apache httpd observation fails.
 */
package com.hcl.test.rm.apachehttpd;

import com.hcl.test.rm.model.exception.RMException;

public enum ApacheHttpdRootCause implements RMException.RootCause {

	UNEXPECTED_CONTENT

}
