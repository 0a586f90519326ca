/*
 * Fetches the published project list from the results registry that UnifiedReportingStatus found,
 * once that task has passed. A failed fetch stores an error message. The list, the registry and
 * the registry's last response code are kept for later readers; ResourceMonitoringProjects reads
 * the list.
 */
package com.hcl.test.qs.status;

import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class UnifiedReportingProjects implements IServerStatusTask {

	private IResultsRegistry registry;
	private List<IPublishedProject> projects;
	private String error;
	private int responseCode;

	@Override
	public List<Class<? extends IServerStatusTask>> getDependentTasks() {
		return Arrays.asList(UnifiedReportingStatus.class);
	}

	@Override
	public List<Class<? extends IServerStatusTask>> getMustPassTasks() {
		return Arrays.asList(UnifiedReportingStatus.class);
	}

	/**
	 * Returns the first element that is an instance of clazz, or null when there is none.
	 */
	private static <T> T getByClass(List<? super T> objects, Class<T> clazz) {
		for(Object o : objects) {
			if(clazz.isInstance(o)) {
				return clazz.cast(o);
			}
		}
		return null;
	}
	
	@Override
	public void checkServer(ServerInstance server, List<IServerStatusTask> dependentTasks, IProgressMonitor pm) {
		SubMonitor smon = SubMonitor.convert(pm);
		smon.setTaskName(Messages.UR_PROJECTS_TASK);
		registry = getByClass(dependentTasks, UnifiedReportingStatus.class).getRegistry();
		try {
			projects = registry.getPublishedProjects(smon);
		} catch (IOException e) {
			// A 401 response still sets the error but skips printing the stack trace.
			if (registry.getLatestResponseCode() != 401) {
				e.printStackTrace();
			}
			error = NLS.bind(Messages.UR_SERVICE_UNREACHABLE, e.getMessage());
		}
		// Read after the try, so the code is recorded whether or not the fetch failed.
		responseCode = registry.getLatestResponseCode();
	}

	public IResultsRegistry getRegistry() {
		return registry;
	}

	public List<IPublishedProject> getProjects() {
		return projects;
	}


	@Override
	public boolean isOK() {
		// Success depends only on having a list, so an empty list still passes here;
		// ResourceMonitoringProjects reports that case.
		return projects != null;
	}

	@Override
	public boolean isRemediable() {
		return true;
	}
	
	@Override
	public String getError() {
		return error;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
