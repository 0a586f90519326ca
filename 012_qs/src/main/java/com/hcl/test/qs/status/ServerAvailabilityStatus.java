/*
 * Probes the server root path and turns failing replies or refused connections into messages that
 * depend on whether the server URL names a port.
 */
package com.hcl.test.qs.status;

import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.Messages;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;

import org.eclipse.osgi.util.NLS;

public class ServerAvailabilityStatus extends URLServiceStatus {
	
	
	@Override
	protected String getTaskName() {
		return Messages.QS_CHECK_TASK;
	}

	@Override
	protected String getTestUri() {
		return "/";
	}
	
	@Override
	protected String checkTestResponse(ServerInstance server, IServerResponse conn)	throws IOException {
		int rc = conn.getResponseCode();
		if(isOk(rc)) {
			return null;
		}
		URL serverUrl = server.getUrl();
		// URL.getPort returns -1 when no port is written in the URL, so that case gets a message
		// filled with 5443, while an explicit port gets a fixed message.
		if(serverUrl.getPort() == -1) {
			return NLS.bind(Messages.QS_SERVICE_UNAVAILABLE_NO_PORT, 5443);
		}
		return Messages.QS_SERVICE_UNAVAILABLE_WITH_PORT;
	}
	
	@Override
	protected String getConnectError(ServerInstance server, ConnectException ce) {
		URL serverUrl = server.getUrl();
		if(serverUrl.getPort() == -1) {
			return NLS.bind(Messages.TCP_CONNECT_FAIL_NO_PORT, 5443);
		}
		return Messages.TCP_CONNECT_FAIL_WITH_PORT;
	}

}
