package com.hcl.test.remote.shared;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Common form of all tasks sent to the agent.
 * 
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY)
public class RemoteTask {

	public static final String CHECK_CONNECTIVITY_OPERATION = "checkConnectivity";

	/** The identifier of the agent task */
	private String taskId;

	/** The name of the target callable class */
	private String callable;

	/** The name of the method to call on the callable class */
	private String operation;

	/**
	 * Set the target's identifier.
	 * 
	 * @param taskId the identifier of the agent task
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * Get the agent task identifier.
	 * 
	 * @return the taskId defined by setTaskId
	 */
	public String getTaskId() {
		return taskId;
	}

	/**
	 * Set the target's callable.
	 * 
	 * @param callable the name of the target callable
	 */
	public void setCallable(String callable) {
		this.callable = callable;
	}

	/**
	 * Get the target callable.
	 * 
	 * @return the callable defined by setCallable
	 */
	public String getCallable() {
		return callable;
	}

	/**
	 * Set the target's operation.
	 * 
	 * @param operation the name of the target's operation
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * Get the target's operation.
	 * 
	 * @return the operation defined by setOperation
	 */
	public String getOperation() {
		return operation;
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return taskId.hashCode();
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof RemoteTask && taskId.equals(((RemoteTask)other).taskId))
			return true;
		return false;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("RMRemoteTask (").append(this.getClass().getSimpleName()).append(") [taskId = ").append(taskId)
				.append(", callable = ").append(callable).append(", operation = ").append(operation)
				.append("]").toString();
	}

}
