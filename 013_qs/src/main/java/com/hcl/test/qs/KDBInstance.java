/*
 * Sends usage metrics to a server over HTTP, building on ServerInstance for the base URL, the
 * availability check, connection creation and debug logging. sendUsage is the public entry point
 * and turns any failure into a logged false. doSendUsage checks that the server is available,
 * serializes the metrics to JSON and POSTs the UTF-8 bytes to the datapoints path. It reports
 * success only when isOk accepts the response code.
 */
package com.hcl.test.qs;

import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.internal.usage.UsageSerialization;
import com.hcl.test.qs.usage.IUsageMetrics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.osgi.util.NLS;

public class KDBInstance extends ServerInstance
{
    /**
     * Package-private, so instances are created only from this package; the URL goes unchanged to
     * ServerInstance.
     */
    KDBInstance(URL url)
    {
        super(url);
    }

    @Override
    protected String getTestUri()
    {
        return "api/v1/version";
    }

    @Override
    protected String getNoServiceErrorMessage()
    {
        return NLS.bind(Messages.KDB_SERVICE_UNAVAILABLE, 7828);
    }

    /**
     * Never throws: any exception from doSendUsage, runtime ones included, is logged through the
     * plugin and becomes false, so callers only ever see true or false.
     */
    public boolean sendUsage(IUsageMetrics metrics)
    {
        try
        {
            return doSendUsage(metrics);
        }
        catch (Exception e)
        {
            HqsPlugin.getDefault().logError("Unable to send Usage Metrics. Although the Usage Metrics server was available when executed started, it can no longer be reached.", e);
            return false;
        }
    }

    private boolean doSendUsage(IUsageMetrics metrics) throws IOException
    {
        // When the availability check fails, nothing is serialized and no connection is opened;
        // the result is false.
        if (!checkAvailable(false))
        {
            debug("Skipping usage metrics send because server is not available");
            return false;
        }

        String content = UsageSerialization.serializeForKairosDB(metrics);
        debug("Sending JSON data to usage server: " + content);
        byte[] rawContent = content.getBytes("UTF-8");

        HttpURLConnection conn = createConnection("api/v1/datapoints");
        debug("Sending usage metrics to server URL: " + conn.getURL());
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.connect();
        // If writing the body fails, the connection is disconnected before the exception is
        // rethrown to sendUsage, which logs it.
        try (OutputStream os = conn.getOutputStream())
        {
            os.write(rawContent);
        }
        catch (IOException e)
        {
            conn.disconnect();
            throw e;
        }
        // Reading the response code completes the request; a code that isOk rejects is logged at
        // debug level and yields false rather than an exception.
        int rc = conn.getResponseCode();
        if (isOk(rc))
        {
            debug("Usage Stats successfully sent to server");
            return true;
        }
        debug("Unexpected response from usage server: " + rc + " " + conn.getResponseMessage());
        return false;
    }

}
