package com.hcl.test.remote.server.callable.tools;

import com.hcl.test.pojo.tools.PojoTools;
import com.hcl.test.remote.server.IRemoteClientsRegistry;
import com.hcl.test.remote.shared.RemoteClient;
import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract supplied class to handle remote callables on server side.
 */
public abstract class AbstractRemoteServerCallableImpl {
	// the logger would use the sub-class name
	private Log log = LogFactory.getLog( getClass() );
	protected RemoteClient client;
	private IRemoteClientsRegistry clientsRegistry;

	/**
	 * @param clientsRegistry used to execute a sync call to remote client
	 * @param client target remote client
	 */
	protected AbstractRemoteServerCallableImpl( IRemoteClientsRegistry clientsRegistry, RemoteClient client ) {
		this.clientsRegistry = clientsRegistry;
		this.client = client;
	}

	/**
	 * Call <code>clientsRegistry.remoteCallSync</code>.
	 * @param task a proper task object
	 * @param callable name of the callable interface
	 * @param operation generic signature of the invoked method
	 * @return the result of the remote call
	 */
	protected RemoteTaskResult remoteCallSync( RemoteTask task, String callable, String operation ) throws RuntimeException {
		task.setCallable( callable );
		task.setOperation( operation );
		return clientsRegistry.remoteCallSync( client, task, log );
	}
	
	/**
	 * Call <code>PojoTools.copy</code>
	 */
	protected void copy( Object from, Object to ) {
		PojoTools.copy( from, to, log );
	}
}
