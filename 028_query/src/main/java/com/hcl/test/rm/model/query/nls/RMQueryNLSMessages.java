package com.hcl.test.rm.model.query.nls;

import com.hcl.test.nls.support.base.NLSProviderBase;

/**
 * NLS Support for the RM Query Package
 **/
public final class RMQueryNLSMessages extends NLSProviderBase {

	public RMQueryNLSMessages() {
		super();
		// Message codes looked up here are QueryRootCause constant names.
		init("messages");
	}

	/** Singleton instance */
	public static RMQueryNLSMessages instance = new RMQueryNLSMessages();
}
