package com.hcl.test.remote.server;

import com.hcl.test.remote.shared.RemoteClient;
import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;

import java.util.Collection;

import org.apache.commons.logging.Log;

/**
 * Registry of remote clients.
 * Also allows to add tasks to be sent as responses to requests from the remote clients.
 */
public interface IRemoteClientsRegistry
{
	<T extends RemoteClient> Collection<T> getRemoteClients();
	
	RemoteClient getFromId( String id );
	long getRemoteClientLastContact( RemoteClient remoteClient );
	
	String addTask( RemoteTask task, RemoteClient remoteClient, IRemoteTaskConsumer consumer );

	boolean addRemoteClientEventListener( IRemoteClientEventListener eventListener );
	boolean removeRemoteClientEventListener( IRemoteClientEventListener eventListener );
	
	boolean checkConnectivity(RemoteClient client);

	<T> T getRemoteCallable( RemoteClient client, Class<? extends T> callableClass );
	RemoteTaskResult remoteCallSync( RemoteClient client, RemoteTask task, Log log );
}
