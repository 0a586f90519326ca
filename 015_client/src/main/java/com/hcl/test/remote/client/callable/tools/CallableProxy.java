package com.hcl.test.remote.client.callable.tools;

import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;

/**
 * The proxy interface corresponding to a callable that has been implemented
 * somewhere else than in the "callable factory" for which the remote result to
 * a remote task can be specified.
 *
 * Typically, if the remote agent has to react to the tasks of a callable,
 * it installs an implementation of that callable in its
 * {@link RemoteClientCallableFactory} using the
 * {@link RemoteClientCallableFactory#installProxyFor(Class, Object)} method,
 * generally at agent startup; an implementation of this interface is then
 * generated for it.
 *
 * The agent will then use this (now installed) {@link CallableProxy} implementation
 * if it receives a {@link RemoteTask} for the corresponding callable.
 *
 */
public interface CallableProxy {

	/**
	 * Indicate what to do if the calling {@link RemoteClient} sends us
	 * the specified {@link RemoteTask}.
	 *
	 * @param remoteTask The task data to proxy into.
	 *
	 * @return The result if there is one, or null.
	 */
	RemoteTaskResult proxyCall(RemoteTask remoteTask);

}
