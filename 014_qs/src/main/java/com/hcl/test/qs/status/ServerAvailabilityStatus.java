/*
 * Checks that the server answers an HTTP request on the root path, treating any 2xx or 3xx
 * response as available. When the server URL names no explicit port, both the bad-response message
 * and the refused-connection message include the default secure quality server port, so the user
 * sees which port was assumed.
 */
package com.hcl.test.qs.status;

import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.Messages;

import java.io.IOException;
import java.net.ConnectException;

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
    protected String checkTestResponse(ServerInstance instance, IServerResponse conn) throws IOException {
        int rc = conn.getResponseCode();
        if (isOk(rc)) {
            return null;
        }
        if (instance.getUrl().getPort() == -1) {
            return NLS.bind(Messages.QS_SERVICE_UNAVAILABLE_NO_PORT, ServerInstance.DEFAULT_QUALITY_SERVER_PORT_SECURE);
        } else {
            return Messages.QS_SERVICE_UNAVAILABLE_WITH_PORT;
        }
    }

    @Override
    protected String getConnectError(ServerInstance instance, ConnectException e) {
        if (instance.getUrl().getPort() == -1) {
            return NLS.bind(Messages.TCP_CONNECT_FAIL_NO_PORT, ServerInstance.DEFAULT_QUALITY_SERVER_PORT_SECURE);
        } else {
            return Messages.TCP_CONNECT_FAIL_WITH_PORT;
        }
    }

}
