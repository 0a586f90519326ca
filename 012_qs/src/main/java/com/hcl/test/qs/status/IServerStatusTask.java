package com.hcl.test.qs.status;

import com.hcl.test.qs.ServerInstance;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerStatusTask extends IServerStatus {
	
	/**
	 * Performs the check and stores the results to make later
	 * calls to isOK() work.
	 * 
	 * @param server the server instance
	 * @param dependentTasks the already processed tasks this task depends on
	 * @param pm the progress monitor
	 * 
	 * @throws OperationCanceledException if the monitor is cancelled
	 */
	void checkServer(ServerInstance server, List<IServerStatusTask> dependentTasks, IProgressMonitor pm);
	
	/**
	 * Classes whose instances run first and are passed to checkServer as dependentTasks.
	 */
	default List<Class<? extends IServerStatusTask>> getDependentTasks() {
		return Collections.emptyList();
	}
	
	/**
	 * Classes that must report isOK() beforehand. If one fails, this task's check is skipped and
	 * its state stays unset.
	 */
	default List<Class<? extends IServerStatusTask>> getMustPassTasks() {
		return Collections.emptyList();
	}
	
	
	
}
