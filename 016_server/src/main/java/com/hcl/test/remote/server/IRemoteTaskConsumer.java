package com.hcl.test.remote.server;

import com.hcl.test.remote.shared.RemoteTaskResult;

/**
 * Listener of the outcome of a task sent to a remote client.
 */
public interface IRemoteTaskConsumer
{
	// Called when the task returns successfully
	void success( String clientId, RemoteTaskResult result );
	// Called when the task fails
	void error( String clientId, Throwable failureCause );
}
