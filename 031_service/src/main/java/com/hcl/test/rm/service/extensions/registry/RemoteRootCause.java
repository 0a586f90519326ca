package com.hcl.test.rm.service.extensions.registry;

import com.hcl.test.rm.model.exception.RMException;

/**
 * Possible root causes of exception while facing connection problems with an agent.
 */
public enum RemoteRootCause implements RMException.RootCause {

	/**
	 * No agent connection was established while it was requested.
	 */
	ERROR_PENDING_AGENT_CONNECTION
}
