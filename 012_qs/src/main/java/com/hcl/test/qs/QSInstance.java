package com.hcl.test.qs;

import com.hcl.test.qs.internal.resultsregistry.ResultsRegistryV10;
import com.hcl.test.qs.internal.resultsregistry.ResultsRegistryV9;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.IVersion;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.UnifiedReportingStatus;

import java.net.URL;

/**
 * A Quality Server instance.
 *
 * @deprecated Prefer {@link URInstance} instead.
 */
@Deprecated
public class QSInstance extends ServerInstance {
	public QSInstance(URL url) {
		this(url, null);
	}

	/**
	 * Create an instance from the given URL and/or offline token.
	 * <b>Note:</b> Either a URL with an offline token embedded within it or a
	 * separate offline token can provided but not both.
	 *
	 * @param url the URL to an authenticated RTCP server, this may contain and offline
	 *         token or if not will need one to be provided
	 * @param offlineToken an optional offline token string if the URL did not include one
	 */
	public QSInstance(URL url, String offlineToken) {
		super(url, offlineToken);
	}

	/**
	 * This reuses the other instance's URL and offline token but builds a new HTTP service. It
	 * starts with no cached status.
	 */
	public QSInstance(URInstance instance) {
		super(instance);
	}

	public IResultsRegistry getResultsRegistry() {
		// The first call may trigger a status request to the server. A null version, or any server
		// version other than 2, selects the V9 registry.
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
		status.get(UnifiedReportingStatus.class);
	}

	/**
	 * Get the server version.
	 *
	 * @return returns the version object
	 */
	public IVersion getTestVersion() {
		ServerStatus status = getStatus(false);
		// This relies on UnifiedReportingStatus having been enrolled by setupStatusChecks, so the
		// status holds that entry.
		return status.get(UnifiedReportingStatus.class).getVersion();
	}
}
