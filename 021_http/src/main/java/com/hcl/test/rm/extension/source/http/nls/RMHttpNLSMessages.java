/*
 * NLS provider initialised with "messages", whose shared instance RestHttpClient passes to
 * RMException.
 */
package com.hcl.test.rm.extension.source.http.nls;

import com.hcl.test.nls.support.base.NLSProviderBase;

public final class RMHttpNLSMessages extends NLSProviderBase {
	public RMHttpNLSMessages() {
		init("messages");
	}

	public static RMHttpNLSMessages instance = new RMHttpNLSMessages();
}
