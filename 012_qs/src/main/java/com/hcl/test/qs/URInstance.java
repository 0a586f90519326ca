package com.hcl.test.qs;

import com.hcl.test.qs.internal.resultsregistry.ResultsRegistryV10;
import com.hcl.test.qs.internal.resultsregistry.ResultsRegistryV9;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.IVersion;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.UnifiedReportingStatus;

import java.net.URL;

/**
 * A Unified Reporting instance.
 */
public class URInstance extends ServerInstance {
	public URInstance(URL url) {
		this(url, null);
	}

	/**
	 * Create an instance from the given URL and/or offline token.
	 * <b>Note:</b> Either a URL with an offline token embedded within it or a
	 * separate offline token can provided but not both.
	 *
	 * @param url the URL to an authenticated Quality Server instance, this may
	 *         contain and offline token or if not will need one to be provided
	 * @param offlineToken an optional offline token string if the URL did not include one
	 */
	public URInstance(URL url, String offlineToken) {
		super(url, offlineToken);
	}

	public IResultsRegistry getResultsRegistry() {
		// The first call may trigger a status request. A null version, or any server version other
		// than 2, selects the V9 registry.
		IVersion version = getTestVersion();
		if ((version != null) &&
				(version.getServerVersion() == 2)){
			return new ResultsRegistryV10(this);
		} else {
			return new ResultsRegistryV9(this);
		}
	}

	@Override
	protected void setupStatusChecks(ServerStatus status) {
		// getTestVersion depends on UnifiedReportingStatus being enrolled here.
		status.get(UnifiedReportingStatus.class);
	}

	/**
	 * Get the server version.
	 *
	 * @return returns the version object
	 */
	public IVersion getTestVersion() {
		// This uses the cached status, so the version is fetched at most once unless a forced
		// check refreshes it.
		ServerStatus status = getStatus(false);
		return status.get(UnifiedReportingStatus.class).getVersion();
	}
}
