/*
 * Binds a server connection to a project, job and API type and passes them to ExecutionServices.
 * The four-argument constructor gives no offline token, so any token can only come from the URL's
 * user info.
 */
package com.hcl.test.qs;

import com.hcl.test.qs.execution.ExecutionServices;

import java.net.URL;

public class ExecutionInstance extends ServerInstance  {
	private String projectId;
	private String jobId;
	private ExecutionServices.ApiType serverVersion;
	public ExecutionInstance(URL url, String projectId, String jobId, ExecutionServices.ApiType serverVersion) {
        this(url, (String) null);
        this.projectId = projectId;
        this.jobId = jobId;
        this.serverVersion = serverVersion;
    }

	public ExecutionInstance(URL url, String offlineToken) {
        super(url, offlineToken);

    }
	
	public ExecutionServices getExecutionServices()
	{
		return new ExecutionServices(this, projectId, jobId, serverVersion);
	}
}
