/*
 * Supplies one shared NLS message provider, whose base class is initialized with the name
 * "messages".
 */
package com.hcl.test.remote.client.gatherer.nls;

import com.hcl.test.nls.support.base.NLSProviderBase;

public class RemoteClientNLSMessages extends NLSProviderBase {
	public RemoteClientNLSMessages() {
		init("messages");
	}

	public static RemoteClientNLSMessages instance = new RemoteClientNLSMessages();
}
