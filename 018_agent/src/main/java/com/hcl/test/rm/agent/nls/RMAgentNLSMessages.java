/*
 * Supplies the agent's messages through NLSProviderBase, set up from "messages", and keeps one
 * shared static instance.
 */
package com.hcl.test.rm.agent.nls;

import com.hcl.test.nls.support.base.NLSProviderBase;

public class RMAgentNLSMessages extends NLSProviderBase {

	public RMAgentNLSMessages() {
		init("messages");
	}

	public static RMAgentNLSMessages instance = new RMAgentNLSMessages();
}
