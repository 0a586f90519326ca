/*
 * Base for status checks that run one service probe and keep its outcome as an error string, where
 * null means success. Subclasses supply doCheckServer, and the final checkServer calls it.
 * checkServer turns network failures into readable messages through overridable hooks and stores
 * the result that isOK and getError then report.
 */
package com.hcl.test.qs.status;

import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.Messages;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractServiceStatus implements IServerStatusTask {
		
		private String error;
		
		protected abstract String doCheckServer(ServerInstance server, IProgressMonitor pm) throws IOException;
		
		/**
		 * Treats 2xx and 3xx codes as healthy: 302 passes, while 199 and 404 fail.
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
		public final void checkServer(ServerInstance server, List<IServerStatusTask> dependentTasks, IProgressMonitor pm) {
			// The socket exceptions are caught before IOException because they are subclasses of
			// it. Cancellation is rethrown before the Throwable handler could absorb it.
			try {
				this.error = doCheckServer(server, pm);
				// Cancellation is checked after the probe returns, so the error from doCheckServer
				// is already stored when OperationCanceledException is thrown.
				if(pm.isCanceled()) {
					// Operation explicitly cancelled.
					throw new OperationCanceledException();
				}
			} catch (SocketTimeoutException stoe) {
				this.error = getTimeOutError(server, stoe);
			} catch (UnknownHostException he) {
				this.error = getUnknownHostError(server, he);
			} catch (ConnectException ce) {
				this.error = getConnectError(server, ce);
			} catch (IOException ioe) {
				this.error = getOtherError(server, ioe);
			} catch (OperationCanceledException oce) {
				throw oce;
			} catch (Throwable t) {
				// Anything else that is not an IOException is logged and reported with the generic
				// internal message instead of being propagated.
				HqsPlugin.getDefault().logError(t);
				this.error = Messages.TCP_INTERNAL;
			}
		}
		
		
		protected String getTimeOutError(ServerInstance server, SocketTimeoutException stoe) {
			// Integer division of the service timeout, so 30000 is shown as 30 and anything under
			// 1000 as 0.
			return NLS.bind(Messages.TCP_TIMEOUT, server.getService().getTimeout() / 1000);
		}
		
		protected String getUnknownHostError(ServerInstance server, UnknownHostException he) {
			return Messages.TCP_UNKN_HOST;
		}

		protected String getConnectError(ServerInstance server, ConnectException ce) {
			return NLS.bind(Messages.TCP_OTHER, ce.getMessage());
		}
		
		protected String getOtherError(ServerInstance server, IOException ioe) {
			return NLS.bind(Messages.TCP_OTHER, ioe.getMessage());
		}
		
}
