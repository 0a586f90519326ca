/*
 * Server-side operations a client's connection calls on the registry: declaring the client active
 * or gone, long-polling for the next task id, fetching that task by id, and posting its result
 * back.
 */
package com.hcl.test.remote.server.registry;

import com.hcl.test.remote.server.IRemoteClientsRegistry;
import com.hcl.test.remote.shared.RemoteClient;
import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;

public interface IRemoteClientsPrivateRegistry extends IRemoteClientsRegistry{
	void addActiveRemoteClient( RemoteClient remoteClient );
	
	void removeActiveRemoteClient( RemoteClient remoteClient );

	String waitForTask( RemoteClient remoteClient );
	
	RemoteTask getTask( String taskId );

	void setTaskResult( String taskId, RemoteTaskResult remoteTaskResult );

}
