/*
 * Tests a server connection and keeps what it learns for the publish UI: check() stores the
 * connection status and version, and only on success fetches the root URI and published projects
 * and lets each publish task check the remote side; getErrorStatus() then reports the result.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.QSInstance;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.IVersion;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ConnectionResult implements RegistryServerSelector.IServerConnectionChecker
{

	/**
	 * Holds the try-connection message until check() runs; afterwards null means the connection
	 * test passed.
	 */
	private String errorStatus = Messages.TRY_CONNECTION;

	public URI rootUri;

	public List<IPublishedProject> projects = Collections.emptyList();

	public IVersion version;

	private final List<PublishResultTask> tasks;

	public ConnectionResult(PublishResultTask task) {
		this.tasks = Collections.singletonList(task);
	}

	public ConnectionResult(List<PublishResultTask> tasks) {
		this.tasks =  tasks;
	}

	@Override
	public void check(QSInstance instance, IProgressMonitor pm) throws Exception
	{
		// One unit for the connection test, one for the project fetch, and one per task.
		SubMonitor monitor = SubMonitor.convert(pm, 2 + tasks.size());
		errorStatus = instance.testConnection(monitor.split(1));
		version = instance.getTestVersion();
		// Cleared so a failed connection does not keep projects from an earlier check.
		projects = Collections.emptyList();

		if (errorStatus != null)
		{
			return;
		}

		monitor.setTaskName(Messages.TASK_RETRIEVE_PROJECTS);
		rootUri = instance.getAbsoluteUri();
		IResultsRegistry registry = instance.getResultsRegistry();
		projects = registry.getPublishedProjects(monitor.split(1));

		for (PublishResultTask task : tasks)
		{
			task.checkRemote(instance, monitor.split(1));
		}
	}

	@Override
	public String getErrorStatus()
	{
		return errorStatus;
	}
}
