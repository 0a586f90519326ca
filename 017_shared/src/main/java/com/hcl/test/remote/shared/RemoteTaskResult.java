package com.hcl.test.remote.shared;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Common form of all results sent back by the agent: the generated result classes add the returned value and the
 * inout parameters. Its JSON carries its concrete class, as the one of {@link RemoteTask} does.
 * 
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY)
public class RemoteTaskResult {

	/** What the task threw on the agent, if anything */
	private Throwable throwable;

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

}
