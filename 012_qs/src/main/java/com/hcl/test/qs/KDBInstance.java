/*
 * Posts usage metrics as JSON to the api/v1/datapoints path under the server URL. sendUsage wraps
 * doSendUsage so that any exception becomes a logged error and a false result. doSendUsage checks
 * server status first, then serializes, posts, and reports success only for a 2xx response code.
 */
package com.hcl.test.qs;

import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.usage.UsageSerialization;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.UsageMetricsStatus;
import com.hcl.test.qs.usage.IUsageMetrics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * A KairosDB instance.
 */
public class KDBInstance extends ServerInstance {
	public static final int DEFAULT_KAIROSDB_PORT = 7828;

	KDBInstance(URL url) {
		this(url, null);
	}

	KDBInstance(URL url, String offlineToken) {
		super(url, offlineToken);
	}

	@Override
	protected void setupStatusChecks(ServerStatus status) {
		status.get(UsageMetricsStatus.class);
	}

	public boolean sendUsage(IUsageMetrics metrics) {
		try {
			return doSendUsage(metrics);
		} catch (Exception e) {
			HqsPlugin.getDefault().logError("Unable to send Usage Metrics. Although the Usage Metrics server was available when execution started, it can no longer be reached.", e);
			return false;
		}
	}

	private boolean doSendUsage(IUsageMetrics metrics) throws IOException {
		// Reuses the cached status unless none exists yet, so a server that went down after the
		// first check is noticed only when the post itself fails.
		if (!getStatus(false).isOK()) {
			debug("Skipping usage metrics send because server is not available");
			return false;
		}

		String content = UsageSerialization.serializeForKairosDB(metrics);
		debug("Sending JSON data to usage server: " + content);
		// Encoding once, into a final array, lets the anonymous content writer below capture the
		// bytes.
		final byte[] rawContent = content.getBytes("UTF-8");

		IServerRequest request = createRequest("api/v1/datapoints");
		debug("Sending usage metrics to server URL: " + request.getURL());

		IServerResponse response = request.method("POST")
				.contentType("application/json")
				.content(new IServerRequest.Content() {
					@Override
					public void send(OutputStream os) throws IOException {
						os.write(rawContent);
					}}).send();

		int rc = response.getResponseCode();
		if (isOk(rc)) {
			debug("Usage Stats successfully sent to server");
			return true;
		}

		debug("Unexpected response from usage server: " + rc + " " + response.getResponseMessage());
		return false;
	}
}
