/*
 * Checks the reporting service by creating a results registry client for the server and requesting
 * the service version. On success, the registry and version are kept for later tasks to read. On
 * an I/O failure, the registry is cleared and the exception is rethrown, so the base class turns
 * it into an error message. isOK tests the registry instead of the error field. The server
 * availability check must pass first.
 */
package com.hcl.test.qs.status;

import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.internal.resultsregistry.ResultsRegistryV10;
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
    protected String doCheckServer(ServerInstance instance, IProgressMonitor pm) throws IOException {
        // Two units of work are allocated, but only one is consumed by the version request.
        SubMonitor monitor = SubMonitor.convert(pm, Messages.UR_CHECK_TASK, 2);
        try {
            registry = new ResultsRegistryV10(instance);
            version = registry.getVersion(monitor.split(1));
            return null;
        } catch (IOException e) {
            // Clearing the registry makes isOK false, so a registry left from an earlier
            // successful run cannot be handed to dependent tasks.
            registry = null;
            throw e;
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
