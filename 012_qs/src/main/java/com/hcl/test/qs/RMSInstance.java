package com.hcl.test.qs;

import com.hcl.test.qs.internal.rms.ResourceMonitoringServicesV10;
import com.hcl.test.qs.internal.rms.ResourceMonitoringServicesV95;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.qs.status.ResourceMonitoringStatus;
import com.hcl.test.qs.status.ServerStatus;

import java.net.URL;

/**
 * A Resource Monitoring Services instance.
 */
public class RMSInstance extends ServerInstance {
	private String projectId;
	/**
	 * This is a one-shot flag. The next isAvailable or getTestVersion call consumes it.
	 */
	private boolean forceStatus;

	public RMSInstance(URL url, String projectId) {
		this(url, null, projectId);
	}

	public RMSInstance(URL url, String offlineToken, String projectId) {
		super(url, offlineToken);
		this.projectId = projectId;
	}

	public IResourceMonitoringServices getResourceMonitoringServices() {
		// A null version selects the older V95 services, and projectId is not passed to them.
		String version = getTestVersion();
		if (version == null) {
			return new ResourceMonitoringServicesV95(this);
		}
		return new ResourceMonitoringServicesV10(this, projectId, version);
	}

	@Override
	protected void setupStatusChecks(ServerStatus status) {
		status.get(ResourceMonitoringStatus.class);
	}

	/**
	 * Whether the server is available.
	 *
	 * Tests to see whether the server is available. Unless a refresh was
	 * forced, a previously cached status is used if there is one.
	 *
	 * @return true if server is available; false otherwise
	 */
	@Override
	public boolean isAvailable() {
		ServerStatus status = getStatus(forceStatus);
		// The flag is cleared right after use, so one setForceStatus call forces exactly one
		// server request.
		forceStatus = false;
		return status.isOK();
	}

	/**
	 * Get the server version.
	 *
	 * Gets the server version. A null result means the older
	 * resource monitoring services are used.
	 *
	 * @return returns the version object
	 */
	public String getTestVersion() {
		ServerStatus status = getStatus(forceStatus);
		// The flag is cleared here too, so a following isAvailable call reuses the status just
		// fetched.
		forceStatus = false;
		return status.get(ResourceMonitoringStatus.class).getVersion();
	}

	/**
	 * Set the flag to force a request to the server for the status the next time
	 * a status is requested.
	 */
	public void setForceStatus() {
		this.forceStatus = true;
	}
}
