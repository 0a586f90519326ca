/*
 * Hands out ExecutionServices over this connection, carrying the project and job ids that only the
 * three-argument constructor sets.
 */
package com.hcl.test.qs;

import com.hcl.test.qs.execution.ExecutionServices;

import java.net.URL;

public class ExecutionInstance extends ServerInstance {
	private String projectId;
	private String jobId;

	public ExecutionInstance(URL url, String projectId, String jobId) {
		// A null token lets the base class read one from the URL.
		this(url, null);
		this.projectId = projectId;
		this.jobId = jobId;
	}

	public ExecutionInstance(URL url, String offlineToken) {
		super(url, offlineToken);
	}

	public ExecutionServices getExecutionServices() {
		return new ExecutionServices(this, projectId, jobId);
	}
}
