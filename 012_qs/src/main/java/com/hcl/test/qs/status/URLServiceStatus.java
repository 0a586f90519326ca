package com.hcl.test.qs.status;

import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A helper class for checking a service response by sending a request to
 * the test URI of the service.
 * 
 * Subclasses implement the following:
 *  checkTestResponse(ServerInstance, IServerResponse) 
 * 
 */
public abstract class URLServiceStatus extends AbstractServiceStatus {
	
	/**
	 * Shown as the progress task name while the request runs.
	 */
	protected abstract String getTaskName();
	
	protected abstract String getTestUri();
	
	protected abstract String checkTestResponse(ServerInstance server, IServerResponse conn) throws IOException;
	
	@Override
	protected String doCheckServer(ServerInstance server, IProgressMonitor pm) throws IOException {
		SubMonitor smon = SubMonitor.convert(pm, getTaskName(), 1);
		IServerRequest conn = server.createRequest(getTestUri());
		IServerResponse resp = conn.send();
		smon.worked(1);
		return checkTestResponse(server, resp);
	}

}
