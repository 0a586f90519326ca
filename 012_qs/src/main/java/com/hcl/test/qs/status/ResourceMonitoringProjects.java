/*
 * Decides whether a project is needed and available for resource monitoring. It reads the version
 * found by ResourceMonitoringStatus. Only when that version is present does it take the project
 * list from UnifiedReportingProjects and treat an empty list as an error. Both of those tasks must
 * already have run and passed.
 */
package com.hcl.test.qs.status;

import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.resultsregistry.IPublishedProject;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ResourceMonitoringProjects implements IServerStatusTask {

	private List<IPublishedProject> projects;
	private String error;
	private boolean requiresProject;

	@Override
	public List<Class<? extends IServerStatusTask>> getDependentTasks() {
		return Arrays.asList(ResourceMonitoringStatus.class, UnifiedReportingProjects.class);
	}

	@Override
	public List<Class<? extends IServerStatusTask>> getMustPassTasks() {
		return Arrays.asList(ResourceMonitoringStatus.class, UnifiedReportingProjects.class);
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
		
		requiresProject = getByClass(dependentTasks, ResourceMonitoringStatus.class).requiresProject();

		if(requiresProject) {
			projects = getByClass(dependentTasks, UnifiedReportingProjects.class).getProjects();
			// A null list leaves error unset, but isOK still fails because it needs a non-null
			// list whenever a project is required.
			if(projects != null) {
				if(projects.isEmpty()) {
					error = Messages.NO_PROJECTS;
				}
			}
		} else {
			error = null;
		}
	}

	public List<IPublishedProject> getProjects() {
		return projects;
	}


	@Override
	public boolean isOK() {
		return !requiresProject || (projects != null && error == null);
	}

	@Override
	public boolean isRemediable() {
		return true;
	}
	
	@Override
	public String getError() {
		return error;
	}
	
}
