/*
 * Message provider initialised with the "messages" name, with one shared static instance.
 */
package com.hcl.test.rm.service.core.nls;

import com.hcl.test.nls.support.base.NLSProviderBase;

public final class RMCoreNLSMessages extends NLSProviderBase {

	public RMCoreNLSMessages() {
		init("messages");
	}

	public static RMCoreNLSMessages instance = new RMCoreNLSMessages();

}
