/*
 * Connects to a reporting server whose status check is UnifiedReportingStatus. It builds a results
 * registry only when the version reported by that status is 2 or higher.
 */
package com.hcl.test.qs;

import com.hcl.test.qs.internal.resultsregistry.ResultsRegistryV10;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.IVersion;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.UnifiedReportingStatus;

import java.net.URL;

public class URInstance extends ServerInstance {

	public URInstance(URL url) {
		super(url);
	}

	public URInstance(URL url, String offlineToken) {
		super(url, offlineToken);
	}

	public URInstance(URL url, ServerOptions options) {
		super(url, options);
	}

	public IResultsRegistry getResultsRegistry() {
		IVersion version = getTestVersion();
		// A null version or server version 1 throws UnsupportedOperationException; version 2 or
		// later gets ResultsRegistryV10.
		if (version == null || version.getServerVersion() < 2) {
			throw new UnsupportedOperationException("The server is not available or its version is not supported");
		}
		return new ResultsRegistryV10(this, version);
	}

	@Override
	protected void setupStatusChecks(ServerStatus status) {
		status.get(UnifiedReportingStatus.class);
	}
	
	/**
	 * Uses the cached status, so only the first call runs a check with CHECK_TIMEOUT and later
	 * calls reuse its version.
	 */
	public IVersion getTestVersion() {
		ServerStatus status = getStatus(false);
		UnifiedReportingStatus urStatus = status.get(UnifiedReportingStatus.class);
		return urStatus.getVersion();
	}
	
}
