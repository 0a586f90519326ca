/*
 * Checks the usage metrics service by requesting its api/v1/version resource, after the server
 * availability check has passed. Any 2xx or 3xx response counts as healthy. Both a refused
 * connection and a bad response are reported with the default KairosDB port, so the user is
 * pointed at that port.
 */
package com.hcl.test.qs.status;

import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.KDBInstance;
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

    @Override
    protected String getConnectError(ServerInstance instance, ConnectException e) {
        // The refused-connection message names the default KairosDB port rather than the server
        // URL's port.
        return NLS.bind(Messages.UM_CONNECT_REFUSED, KDBInstance.DEFAULT_KAIROSDB_PORT);
    }

    @Override
    protected String checkTestResponse(ServerInstance instance, IServerResponse conn) throws IOException {
        int rc = conn.getResponseCode();
        if (isOk(rc)) {
            return null;
        }
        return NLS.bind(Messages.KDB_SERVICE_UNAVAILABLE, KDBInstance.DEFAULT_KAIROSDB_PORT);
    }

}
