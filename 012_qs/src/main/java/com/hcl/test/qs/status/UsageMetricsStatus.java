/*
 * Probes api/v1/version once the server availability check has passed. A failing code or a refused
 * connection is reported with a message filled with 7828.
 */
package com.hcl.test.qs.status;

import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.Messages;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class UsageMetricsStatus extends URLServiceStatus {
	
	@Override
	public List<Class<? extends IServerStatusTask>> getMustPassTasks() {
		return Arrays.asList(ServerAvailabilityStatus.class);
	}
	
	@Override
	protected String getTaskName() {
		return Messages.UM_CHECK_TASK;
	}
	
	@Override
	protected String getTestUri() {
		return "api/v1/version";
	}
	
	/**
	 * Replaces the generic connect message, so a refused connection gets the same fixed number as
	 * a failing response instead of the exception text.
	 */
	@Override
	protected String getConnectError(ServerInstance server, ConnectException ce) {
		return NLS.bind(Messages.UM_CONNECT_REFUSED, 7828);
	}
	
	@Override
	protected String checkTestResponse(ServerInstance server, IServerResponse conn) throws IOException {
		int rc = conn.getResponseCode();
		return  isOk(rc) ? null : NLS.bind(Messages.KDB_SERVICE_UNAVAILABLE, 7828);
	}

}
