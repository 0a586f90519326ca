/*
 * Runs a set of status tasks against one server in dependency order and merges their results.
 * Tasks are registered through get, which creates each class once and also registers every
 * dependent task class. checkServer then walks the registry, running a task's dependencies and
 * must-pass tasks before the task itself. The combined status reports on all registered tasks.
 */
package com.hcl.test.qs.status;

import com.hcl.test.qs.ServerInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ServerStatus implements IServerStatusTask {

	/**
	 * Insertion order fixes the run order and decides which error getError finds first.
	 */
	private Map<Class<? extends IServerStatusTask>, IServerStatusTask> infos = new LinkedHashMap<>();
	/**
	 * This set is never cleared, so each task class runs at most once per instance, including
	 * tasks skipped because a must-pass task failed.
	 */
	private Set<Class<? extends IServerStatusTask>> processed = new HashSet<>();

	public <I extends IServerStatusTask> I get(Class<I> infoClass) {
		IServerStatusTask info = infos.get(infoClass);
		if (info == null) {
			try {
				infos.put(infoClass, info = infoClass.newInstance());
				for(Class<? extends IServerStatusTask> dep : info.getDependentTasks()) {
					get(dep);
				}
			} catch (IllegalAccessException | InstantiationException e) {
				e.printStackTrace();
			}
		}
		return infoClass.cast(info);
	}

	public Collection<IServerStatusTask> infos() {
		return infos.values();
	}

	public void checkServer(ServerInstance server, IProgressMonitor pm) {
		SubMonitor smon = SubMonitor.convert(pm, infos.size());
		// Dependencies were registered together with their owner, so the get calls inside runTask
		// find them and do not add to the map during this iteration.
		infos.forEach((clazz, task) -> runTask(server, task, smon));
	}
	
	@Override
	public void checkServer(ServerInstance server, List<IServerStatusTask> dependentTasks, IProgressMonitor pm) {
		checkServer(server, pm);
	}

	private void runTask(ServerInstance server, IServerStatusTask task, SubMonitor smon) {
		if(processed.contains(task.getClass())) {
			return;
		}
		try {
			List<Class<? extends IServerStatusTask>> dependentTaskClasses = task.getDependentTasks();
			List<IServerStatusTask> dependentTasks = new ArrayList<IServerStatusTask>(dependentTaskClasses.size());
			for(Class<? extends IServerStatusTask> dep : dependentTaskClasses) {
				IServerStatusTask depTask = get(dep);
				runTask(server, depTask, smon);
				dependentTasks.add(depTask);
			}
			
			for(Class<? extends IServerStatusTask> mustPass : task.getMustPassTasks()) {
				// Must-pass tasks are only looked up, not created. An unregistered one is ignored;
				// a registered one that fails stops this task before it runs or takes a progress
				// tick.
				IServerStatusTask mustPassTask = infos.get(mustPass);
				if(mustPassTask != null) {
					runTask(server, mustPassTask, smon);
					if(!mustPassTask.isOK()) {
						return;
					}
				}
			}
			
			task.checkServer(server, dependentTasks, smon.split(1));
		} finally {
			processed.add(task.getClass());
		}
	}

	@Override
	public boolean isOK() {
		// An empty registry counts as OK, since allMatch on no elements is true.
		return infos().stream().allMatch(IServerStatus::isOK);
	}

	@Override
	public boolean isRemediable() {
		return infos().stream().allMatch(IServerStatus::isRemediable);
	}

	@Override
	public String getError() {
		return infos().stream().
				filter((s) -> !s.isOK()).
				map(IServerStatus::getError).
				filter((e) -> e != null).
				findFirst().
				orElse(null);
	}

}
