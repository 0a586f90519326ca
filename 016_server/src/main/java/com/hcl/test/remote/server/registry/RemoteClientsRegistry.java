/*
 * Tracks remote clients and the tasks queued for them, and lets server code run a task on a client
 * and wait for its reply. addTask stores a task under a random UUID in the shared tasks map and
 * appends it to the client's queue. waitForTask long-polls that queue and hands out the id.
 * setTaskResult later looks the task up, calls its consumer and drops it. remoteCallSync builds on
 * this by blocking on the task object until its consumer is called or a timeout passes. Clients
 * removed through removeActiveRemoteClient stay registered for a grace period; after it, cleanUp
 * fails their pending tasks and unregisters them. Listeners hear of additions and removals on
 * daemon threads.
 */
package com.hcl.test.remote.server.registry;

import com.hcl.test.multitenant.TenantInfo;
import com.hcl.test.multitenant.registries.IShutdownableRegistry;
import com.hcl.test.remote.server.IRemoteClientEventListener;
import com.hcl.test.remote.server.IRemoteTaskConsumer;
import com.hcl.test.remote.server.callable.tools.RemoteServerCallableFactory;
import com.hcl.test.remote.shared.RemoteClient;
import com.hcl.test.remote.shared.RemoteDefinitions;
import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteClientsRegistry implements IRemoteClientsPrivateRegistry, IShutdownableRegistry
{
	private static Log log = LogFactory.getLog( RemoteClientsRegistry.class );
	
	private RemoteServerCallableFactory serviceImplFactory;
	
	private TenantInfo tenantInfo;
	
	/**
	 * Daemon timer, so scheduled clean-ups never keep the JVM alive; its single thread runs every
	 * client's grace-period task in turn.
	 */
	private Timer cleanUpTimer = new Timer( true );
	
	/**
	 * Per-client state: gone marks a client removed but still in its grace period,
	 * cleanUpTimerTask is that pending removal, and tasksQueue also serves as the monitor that
	 * waitForTask and addTask share.
	 */
	private class RemoteClientInfo
	{
		private RemoteClient client;
		
		private long lastContactTimestamp;
		
		private boolean gone;
		
		private Queue<RemoteTask> tasksQueue;
		
		private TimerTask cleanUpTimerTask;		
	}
	
	/**
	 * Keyed by the client object itself, so lookups rely on RemoteClient's equals and hashCode;
	 * compound steps on it are done under this, like those on tasks.
	 */
	private Map<RemoteClient,RemoteClientInfo> remoteClients = new Hashtable<>();
	
	private class TaskInfo
	{
		private RemoteTask task;
		
		private RemoteClient client;
		
		private IRemoteTaskConsumer listener;		
	}
	
	/**
	 * Task id to its task, owning client and optional consumer; an entry lives from addTask until
	 * setTaskResult, cleanUp or a remoteCallSync timeout removes it.
	 */
	private Map<String,TaskInfo> tasks = new Hashtable<>();
	
	/**
	 * Insertion-ordered, so listeners are notified in registration order; guarded by its own
	 * monitor rather than by this.
	 */
	private Set<IRemoteClientEventListener> remoteClientEventListeners = new LinkedHashSet<>();

	public RemoteClientsRegistry( TenantInfo tenantInfo, RemoteServerCallableFactory serviceImplFactory )
    {
		this.serviceImplFactory = serviceImplFactory;
		
		this.tenantInfo = tenantInfo;
    }

	public boolean addRemoteClientEventListener( IRemoteClientEventListener listener )
	{
		synchronized( remoteClientEventListeners )
		{
			return remoteClientEventListeners.add( listener );
		}		
	}

	public boolean removeRemoteClientEventListener( IRemoteClientEventListener listener )
	{
		synchronized( remoteClientEventListeners )
		{
			return remoteClientEventListeners.remove( listener );
		}
	}
	
	/**
	 * Listeners run on a new daemon thread so the caller is not blocked; the set is copied under
	 * its lock so listeners can register or unregister while a notification is in progress.
	 */
	private Thread onRemoteClientAdded( RemoteClient client )
	{
		Thread thread = new Thread( () -> {			
			Set<IRemoteClientEventListener> copy = null;
			
			synchronized( remoteClientEventListeners )
			{
				copy = new LinkedHashSet<>( remoteClientEventListeners );				
			}
			  
			for( IRemoteClientEventListener listener : copy )
			{			
				listener.onRemoteClientAdded( client );
			}
		} );
		thread.setDaemon( true );
		thread.start();
		
		return thread;
	}

	private Thread onRemoteClientRemoved( RemoteClient client )
	{
		Thread thread = new Thread( () -> {			
			Set<IRemoteClientEventListener> copy = null;
			synchronized( remoteClientEventListeners )
			{
				copy = new LinkedHashSet<>( remoteClientEventListeners );				 				
			}
			  
			for( IRemoteClientEventListener listener : copy )
			{			
				listener.onRemoteClientRemoved( client );
			}
			
			// After every listener has run, any thread waiting on the client object is woken.
			synchronized( client )
			{
				client.notifyAll();
			}
		} );
		thread.setDaemon( true );
		thread.start();
		
		return thread;
	}

	@Override
    public void addActiveRemoteClient( RemoteClient client )
    {
		RemoteClientInfo clientInfo = null;
		synchronized( this )
		{
			clientInfo = remoteClients.get( client );
		}
		
		if( clientInfo != null )
		{
			// A client that returns within its grace period only cancels the pending clean-up and
			// keeps its entry, queue and tasks.
			if( clientInfo.gone )
			{
				log.trace( "client " + client.getId() + " back after gone" );
				
				clientInfo.gone = false;
				clientInfo.cleanUpTimerTask.cancel();
				clientInfo.lastContactTimestamp = System.currentTimeMillis();
			}
			else
			{
				log.trace( "client " + client.getId() + " back but not gone" );
				
				long timestamp = System.currentTimeMillis();
				// The same key is registered and not gone, so the old entry's client is pinged
				// with a short checkConnectivity round trip; if it answers, the newcomer is
				// rejected, otherwise the stale one is replaced.
				if( checkConnectivity( clientInfo.client ) )
				{
					log.trace( "previous client " + client.getId() + " still here" );
					
					throw new UnsupportedOperationException( "Remote client entry point already in use; only one is allowed with the same id" );
				}
				else
				{
					// a client that was never removed has no cleanup task scheduled
					if( clientInfo.cleanUpTimerTask != null )
					{
						clientInfo.cleanUpTimerTask.cancel();
					}
					try
					{
	                    // Joined so listeners see the old client's removal before the new client's
	                    // addition, which is fired afterwards without waiting.
	                    onRemoteClientRemoved( clientInfo.client ).join();
                    }
					catch( InterruptedException e )
                    {
						log.warn( "Interrupted while removing missing agent", e );
                    }
					
					log.trace( "previous client " + client.getId() + " no longer here" );
					
					// The entry and its task queue are reused, so tasks queued earlier stay
					// waiting for the new client object.
					clientInfo.client = client;
					clientInfo.lastContactTimestamp = timestamp;

					onRemoteClientAdded( client );
				}
			}									
		}
		else
		{
			log.trace( "adding new client " + client.getId() );
									
			clientInfo = new RemoteClientInfo();
			clientInfo.client = client;
			clientInfo.tasksQueue = new ArrayDeque<>();
			clientInfo.lastContactTimestamp = System.currentTimeMillis();
			
			RemoteClientInfo existing = null;
			synchronized( this )
			{
				// putIfAbsent settles a race with a concurrent add of the same client: the losing
				// call retries through the existing-entry branch instead of overwriting the
				// winner's entry.
				existing = remoteClients.putIfAbsent( client, clientInfo );
			}
			
			if( existing != null )
			{
				addActiveRemoteClient( client );
				return;
			}
			
			onRemoteClientAdded( client );
		}
    }

	@Override
	public void removeActiveRemoteClient( RemoteClient client )
	{
		RemoteClientInfo clientInfo = null;
		synchronized( this )
		{
			clientInfo = remoteClients.get( client );
		}
		
		if( clientInfo != null )
		{
			// the entry is kept for a grace period so the client can come back before being cleaned up
			clientInfo.gone = true;
			clientInfo.cleanUpTimerTask = new TimerTask()
			{							
				@Override
				public void run()
				{
					cleanUp( client );					
				}
			};
			// Runs cleanUp on the timer thread after REMOTE_CLIENT_LOST_TIMEOUT_MILLIS, unless
			// addActiveRemoteClient cancels it first.
			cleanUpTimer.schedule( clientInfo.cleanUpTimerTask, RemoteDefinitions.getInstance().REMOTE_CLIENT_LOST_TIMEOUT_MILLIS );
		}
		else
		{
			throw new UnsupportedOperationException( "Attempt to remove an unexisting remote client" );			
		}
	}

	private void cleanUp( RemoteClient client )
	{
		RemoteClientInfo clientInfo = null;
		synchronized( this )
		{
			clientInfo = remoteClients.get( client );
		}
		
		if( clientInfo != null )
		{
			Collection<TaskInfo> pendingTasks = getPendingTasksForClient( client );
			for( TaskInfo taskInfo : pendingTasks )
			{
				boolean removed;
				synchronized( this )
				{
					// The task is removed under the lock before its consumer is told; a task
					// already removed elsewhere, for example by a remoteCallSync timeout, is
					// skipped so its consumer gets no loss error.
					removed = tasks.remove( taskInfo.task.getTaskId() ) != null;
				}
				if( removed && taskInfo.listener != null )
				{
					taskInfo.listener.error( taskInfo.task.getTaskId(), new TimeoutException( "Remote client is lost and cannot execute task" ) );
				}
			}
			
			synchronized( this )
			{
				remoteClients.remove( client );
			}

			// The client is already out of the map before listeners are told, so getRemoteClients
			// no longer returns it to them.
			onRemoteClientRemoved( client );
		}
		else
		{
			new UnsupportedOperationException( "Attempt to cleanUp an unexisting remote client" ).printStackTrace();			
		}
	}
	
	/**
	 * Linear scan over all tasks, matching the owning client by equals; the result is a separate
	 * list, so callers can iterate it without holding the lock.
	 */
	private synchronized Collection<TaskInfo> getPendingTasksForClient( RemoteClient client )
	{
		Collection<TaskInfo> ret = new ArrayList<>();
		for( TaskInfo taskInfo : tasks.values() )
		{
			if( client.equals( taskInfo.client ) )
			{
				ret.add( taskInfo );
			}
		}
		
		return ret;
	}
	
	@Override
	public String waitForTask( RemoteClient client )
	{
		RemoteClientInfo clientInfo = null;
		synchronized( this )
		{
			clientInfo = remoteClients.get( client );			
		}

		if( clientInfo != null )
		{					
			String taskId = null;
			synchronized( clientInfo.tasksQueue )
			{
				// Long poll: with an empty queue the caller waits up to
				// LONG_POLLING_TIMEOUT_MILLIS for addTask's notify, then takes the head, giving
				// null if nothing arrived; an interruption just ends the wait early.
				if( clientInfo.tasksQueue.isEmpty() )
				{
					try { clientInfo.tasksQueue.wait( RemoteDefinitions.getInstance().LONG_POLLING_TIMEOUT_MILLIS ); } catch( InterruptedException e ) { }
				}
				RemoteTask task = clientInfo.tasksQueue.poll();
				taskId = task != null ? task.getTaskId() : null;
			} 
			
			return taskId;
		}
		else
		{
			throw new UnsupportedOperationException( "Attempt to wait for a task from an undeclared remote client" );
		}
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public synchronized <T extends RemoteClient> Collection<T> getRemoteClients()
	{
		// Copy of the keys so callers iterate without the lock; the unchecked cast assumes callers
		// ask for the client type actually stored.
		return new ArrayList<>( (Collection<T>)remoteClients.keySet() );
	}

	@Override
	public long getRemoteClientLastContact( RemoteClient client )
	{
		RemoteClientInfo clientInfo = null;
		synchronized( this )
		{
			clientInfo = remoteClients.get( client );
		}
		
		if( clientInfo != null )
		{
			return clientInfo.lastContactTimestamp;
		}
		
		// 0 stands for a client that is not registered.
		return 0L;
	}

	@Override
	public RemoteClient getFromId( String id )
	{
		// Searches a snapshot; the first client whose id matches wins, and null means none did.
		for( RemoteClient client : getRemoteClients() )
		{
			if( client.getId().equals( id ) )
			{
				return client;
			}
		}
		
		return null;
	}

	@Override
	public String addTask( RemoteTask task, RemoteClient client, IRemoteTaskConsumer listener )
	{
		// The id is assigned before the client check, so the caller's task gets a new id even when
		// the call then throws.
		task.setTaskId( UUID.randomUUID().toString() );
		
		RemoteClientInfo clientInfo = null;
		synchronized( this )
		{
			clientInfo = remoteClients.get( client );
		}
		
		if( clientInfo != null )
		{
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.task = task;
			taskInfo.client = client;
			if( listener != null )
			{
				taskInfo.listener = listener;
			}
			
			// The task goes into the map before it is queued, so once a poller sees its id,
			// getTask can already find it.
			synchronized( this )
			{
				tasks.put( task.getTaskId(), taskInfo );
			}
			synchronized( clientInfo.tasksQueue )
			{
				clientInfo.tasksQueue.add( task );
				// notify wakes a single waiting poller, which matches the single task just added.
				clientInfo.tasksQueue.notify();
			}
			
			return task.getTaskId();
		}
		else
		{
			throw new UnsupportedOperationException( "This remote client doesn't seem to be active any longer" );
		}
	}

	@Override
	public synchronized RemoteTask getTask( String taskId )
	{
		TaskInfo taskInfo = tasks.get( taskId );
		
		return taskInfo != null ? taskInfo.task : null;
	}

	@Override
	public void setTaskResult( String taskId, RemoteTaskResult taskResult )
	{
		TaskInfo taskInfo = null;
		synchronized( this )
		{
			taskInfo = tasks.get( taskId );
		}
		
		if( taskInfo != null )
		{
			// Consumers are called on the thread posting the result, before the entry is removed;
			// a task without a consumer is simply dropped.
			if( taskInfo.listener != null )
			{
				// A result carrying a throwable goes to error, any other to success.
				if( taskResult.getThrowable() == null )
				{
					taskInfo.listener.success( taskId, taskResult );
				}
				else
				{
					taskInfo.listener.error( taskId, taskResult.getThrowable() );
				}
			}
			synchronized( this )
			{
				tasks.remove( taskId );		
			}
		}
		else
		{
			throw new UnsupportedOperationException( "No task can be found with this taskId" );
		}
	}

	@Override
	public boolean checkConnectivity( RemoteClient client )
	{
		RemoteTask task = new RemoteTask();
		task.setOperation( "checkConnectivity" );
		
		// Any non-null result counts as reachable; a timeout gives null here instead of throwing
		// because remoteCallSync exempts the checkConnectivity operation.
		if( remoteCallSync( client, task, RemoteDefinitions.getInstance().CHECK_CONNECTIVITY_TIMEOUT_MILLIS, log ) != null )
		{ 
			return true;
		}
		
		return false;
	}

	@Override
    public <T> T getRemoteCallable( RemoteClient client, Class<? extends T> callable )
	{
		return serviceImplFactory.getImplementationFor( callable, this, client );
	}

	@Override
    public RemoteTaskResult remoteCallSync( RemoteClient client, RemoteTask task, Log log )
    {
		return remoteCallSync( client, task, RemoteDefinitions.getInstance().REMOTE_CLIENT_LOST_TIMEOUT_MILLIS, log );
    }

	private RemoteTaskResult remoteCallSync( RemoteClient client, RemoteTask task, long timoutMillis, Log log )
    {
		// Single-element arrays let the anonymous consumer hand the outcome back to this thread,
		// with the task object as the monitor for that handoff.
		RemoteTaskResult[] result = new RemoteTaskResult[ 1 ];
		Throwable[] throwable = new Throwable[ 1 ];
		
		try
		{
	    	addTask( task, client, new IRemoteTaskConsumer()
	    	{		    		
				@Override
				public void success( String taskId, RemoteTaskResult taskResult )
				{
					result[ 0 ] = taskResult;
					synchronized( task )
					{
						task.notify();
					}				
				}
				
				@Override
				public void error( String taskId, Throwable t )
				{
					throwable[ 0 ] = t;
					synchronized( task )
					{
						task.notify();
					}
				}
			} ); 
		}
		catch( RuntimeException e )
		{
			throw e;
		}
		catch( Throwable t )
		{
			if( log != null )
			{
				log.error( "Exception thrown during call to " + task.getCallable() + " " + task.getOperation() + " at client " + client, t );
				throw new RuntimeException( t );
			}
		}

		synchronized( task )
		{
			// Checked under the task lock, and the consumer's notify needs the same lock, so a
			// reply that arrives before this block is seen here and not missed.
			if( result[ 0 ] == null && throwable[ 0 ] == null )
			{
				try
				{
					task.wait( timoutMillis );
					// Still no outcome after the wait: the task is withdrawn from the map;
					// connectivity checks fall through and return null, while any other operation
					// fails with a wrapped TimeoutException.
					if( result[ 0 ] == null && throwable[ 0 ] == null )
					{
						synchronized( this )
						{
							tasks.remove( task.getTaskId() );
						}
						if( !"checkConnectivity".equals( task.getOperation() ) )
						{
							if( log != null )
							{
								log.error( "Timed out after " + timoutMillis + " ms" );
							}
							throw new RuntimeException( new TimeoutException( "Remote operation " + task.getOperation() + " timed out; possible cause is that remote client is lost and cannot execute task" ) ); 
						}
					}
				}
				catch( InterruptedException e )
				{
					// Interrupt status is restored before wrapping, so callers higher up can still
					// see it.
					Thread.currentThread().interrupt();
					if( log != null )
					{
						log.trace( "Interruption during call to " + task.getCallable() + " " + task.getOperation() + " at client " + client, e );
					}
					throw new RuntimeException( e );
				}			
			}			
		}
		
		// An error reported through the consumer is logged and rethrown wrapped in a
		// RuntimeException.
		if( throwable[ 0 ] != null )
		{
			if( log != null )
			{
				log.error( "Exception thrown during call to " + task.getCallable() + " " + task.getOperation() + " at client " + client, throwable[ 0 ] );
			}
			throw new RuntimeException( throwable[ 0 ] );					
		}
		
		return result[ 0 ];
    }

	public void shutdown()
	{				
	}
}
