/*
 * Posts usage metrics to the usage server. sendUsage wraps doSendUsage, which checks the server
 * status, serializes the metrics to JSON and POSTs them as UTF-8 to api/v1/datapoints under the
 * server URL. The status check uses UsageMetricsStatus instead of plain availability. A status
 * already cached by an earlier check is reused rather than checked again.
 */
package com.hcl.test.qs;

import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.internal.usage.UsageSerialization;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.UsageMetricsStatus;
import com.hcl.test.qs.usage.IUsageMetrics;

import java.io.IOException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KDBInstance extends ServerInstance {
	
	private static final Logger LOG = LoggerFactory.getLogger(KDBInstance.class);

	public static final int DEFAULT_KAIROSDB_PORT = 7828;

    public KDBInstance(URL url) {
        this(url, (String)null);
    }

    public KDBInstance(URL url, String offlineToken) {
        super(url, offlineToken);
    }

    @Override
    protected void setupStatusChecks(ServerStatus status) {
        status.get(UsageMetricsStatus.class);
    }

    /**
     * Never throws: any failure, including an IOException from the request, is logged and returned
     * as false. That is the same result as an unavailable server or a non-2xx reply.
     */
    public boolean sendUsage(IUsageMetrics metrics) {
        try {
            return doSendUsage(metrics);
        } catch (Exception e) {
            LOG.error("Unable to send Usage Metrics. Although the Usage Metrics server was available when execution started, it can no longer be reached.", e);
            return false;
        }
    }
    private boolean doSendUsage(IUsageMetrics metrics) throws IOException {
        // Uses the cached status when one exists, so a server that went down after the first check
        // is only noticed when the request itself fails.
        if (!getStatus(false).isOK()) {
            LOG.debug("Skipping usage metrics send because server is not available");
            return false;
        }
        String content = UsageSerialization.serializeForKairosDB(metrics);
        LOG.debug("Sending JSON data to usage server: {}", content);
        byte[] rawContent = content.getBytes("UTF-8");
        IServerRequest request = createRequest("api/v1/datapoints");
        LOG.debug("Sending usage metrics to server URL: {}", request.getURL());
        IServerResponse response = request
                                    .method("POST")
                                    .contentType("application/json")
                                    .content(rawContent).send();
        int rc = response.getResponseCode();
        // Any 2xx code counts as success, e.g. 204; a 3xx or 5xx reply falls through to false.
        if (isOk(rc)) {
            LOG.debug("Usage Stats successfully sent to server");
            return true;
        } else {
            LOG.debug("Unexpected response from usage server: {} {}", rc, response.getResponseMessage());
        }
        return false;
    }
}
