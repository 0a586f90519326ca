package com.hcl.test.rm.apachehttpd;

import com.hcl.test.nls.support.base.NLSProviderBase;

/**
 * NLS provider with messages about Apache httpd.
 */
public final class ApacheHttpdNLSMessages extends NLSProviderBase {

	public ApacheHttpdNLSMessages() {
		super.init("messages");
	}

	/**
	 * Shared provider passed to RMException when the status response is unexpected.
	 */
	public static ApacheHttpdNLSMessages instance = new ApacheHttpdNLSMessages();

}
