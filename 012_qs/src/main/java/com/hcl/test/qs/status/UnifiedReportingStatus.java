/*
 * Finds a results registry on the server. It asks a ResultsRegistryV9 for its version and, if that
 * fails with IOException, asks a ResultsRegistryV10. The working client and its version are kept
 * for UnifiedReportingProjects. Success is judged by having a registry rather than by the error
 * field.
 */
package com.hcl.test.qs.status;

import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.internal.resultsregistry.ResultsRegistryV10;
import com.hcl.test.qs.internal.resultsregistry.ResultsRegistryV9;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.IVersion;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class UnifiedReportingStatus extends AbstractServiceStatus {

	private IResultsRegistry registry;
	private IVersion version;

	@Override
	public List<Class<? extends IServerStatusTask>> getMustPassTasks() {
		return Arrays.asList(ServerAvailabilityStatus.class);
	}

	@Override
	protected String doCheckServer(ServerInstance server, IProgressMonitor pm) throws IOException {
		// Two ticks, one per attempt; when the first client answers, the second tick is left
		// unused.
		SubMonitor smon = SubMonitor.convert(pm, Messages.UR_CHECK_TASK, 2);
		try {
			this.registry = new ResultsRegistryV9(server);
			this.version = registry.getVersion(smon.split(1));
			return null;
		} catch (IOException ioe) {
			try {
				this.registry = new ResultsRegistryV10(server);
				this.version = registry.getVersion(smon.split(1));
				return null;
			} catch (IOException e) {
				// Clearing the registry keeps isOK false. Rethrowing the second exception lets
				// checkServer map it to a message, and the first exception is dropped.
				this.registry = null;
				throw e;
			}
		}
	}

	public IVersion getVersion() {
		return version;
	}

	public IResultsRegistry getRegistry() {
		return registry;
	}

	@Override
	public boolean isOK() {
		return registry != null;
	}

}
