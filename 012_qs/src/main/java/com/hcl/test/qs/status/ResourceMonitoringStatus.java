/*
 * Probes the rm/hello path after the server availability check has passed. On a 2xx or 3xx reply
 * it records the X-RMS-VERSION header value.
 */
package com.hcl.test.qs.status;

import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.Messages;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class ResourceMonitoringStatus extends URLServiceStatus  {

	private static final String X_RMS_VERSION_HEADER = "X-RMS-VERSION";
	private String version;

	@Override
	protected String getTaskName() {
		return Messages.RM_CHECK_TASK;
	}
	
	
	@Override
	public List<Class<? extends IServerStatusTask>> getMustPassTasks() {
		return Arrays.asList(ServerAvailabilityStatus.class);
	}
	
	@Override
	protected String getTestUri() {
		return "rm/hello";
	}

	@Override
	protected String checkTestResponse(ServerInstance server, IServerResponse conn) throws IOException {
		int rc = conn.getResponseCode();
		// A failing code gives the unavailable message filled with 5443; the version header is
		// read only on success.
		String msg =  isOk(rc) ? null : NLS.bind(Messages.RM_SERVICE_UNAVAILABLE, 5443);
		if(msg == null) {
			version = conn.getHeaderField(X_RMS_VERSION_HEADER);
		}
		return msg;
	}
	
	public String getVersion() {
		return version;
	}

	/**
	 * True only when a successful probe returned the version header; ResourceMonitoringProjects
	 * uses this to decide whether a project is required.
	 */
	public boolean requiresProject() {
		return version != null;
	}
}
