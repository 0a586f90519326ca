/*
 * Runs a subclass's server probe and turns its result, or any exception it throws, into one stored
 * error message. checkServer calls doCheckServer and stores the returned string, where null means
 * success. It maps socket timeouts, unknown hosts, refused connections, TLS handshake failures and
 * other I/O errors to messages through overridable get*Error hooks. isOK and getError read that
 * same field, so they reflect the latest checkServer call. Cancellation is rethrown instead of
 * being recorded.
 */
package com.hcl.test.qs.status;

import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.Messages;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServiceStatus implements IServerStatusTask {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractServiceStatus.class);

    /**
     * Null after a successful check; otherwise the message built from the returned string or the
     * caught exception.
     */
    private String error;

    protected abstract String doCheckServer(ServerInstance instance, IProgressMonitor pm) throws IOException;

    /**
     * Accepts the range 200 to 399, so redirects count as success: 302 passes, while 199 and 404
     * fail.
     */
    protected static boolean isOk(int responseCode) {
        return responseCode >= 200 && responseCode < 400;
    }

    @Override
    public boolean isOK() {
        return error == null;
    }

    @Override
    public boolean isRemediable() {
        return true;
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public final void checkServer(ServerInstance instance, List<IServerStatusTask> dependentTasks, IProgressMonitor pm) {
        try {
            error = doCheckServer(instance, pm);
            // Cancellation is checked after the probe returns, so a cancel requested during a
            // probe that completed normally still propagates.
            if (pm.isCanceled())
                throw new OperationCanceledException();
        } catch (SocketTimeoutException e) {
            error = getTimeOutError(instance, e);
        } catch (UnknownHostException e) {
            error = getUnknownHostError(instance, e);
        } catch (ConnectException e) {
            error = getConnectError(instance, e);
        } catch (SSLHandshakeException e) {
            error = getSSLHandshakeError(instance, e);
        } catch (IOException e) {
            error = getOtherError(instance, e);
        } catch (OperationCanceledException e) {
            throw e;
        } catch (Throwable t) {
            // Any non-I/O failure is logged with its stack trace and shown to the user only as a
            // generic internal message.
            LOG.error("Unexpected exception when checking server status", t);
            error = Messages.TCP_INTERNAL;
        }
    }

    protected String getTimeOutError(ServerInstance instance, SocketTimeoutException e) {
        // The service timeout is divided by 1000 before it is bound into the message.
        return NLS.bind(Messages.TCP_TIMEOUT, instance.getService().getTimeout() / 1000);
    }

    protected String getUnknownHostError(ServerInstance instance, UnknownHostException e) {
        return Messages.TCP_UNKN_HOST;
    }

    protected String getConnectError(ServerInstance instance, ConnectException e) {
        return NLS.bind(Messages.TCP_OTHER, e.getMessage());
    }

    protected String getSSLHandshakeError(ServerInstance instance, SSLHandshakeException e) {
        return NLS.bind(Messages.TCP_SSL_ERROR, e.getMessage());
    }

    protected String getOtherError(ServerInstance instance, IOException e) {
        return NLS.bind(Messages.TCP_OTHER, e.getMessage());
    }

}
