/*
 * Models a remote agent as a RemoteClient that also carries the data collector IDs it supports,
 * and toString reports its id, hostname, IP address and that list.
 */
package com.hcl.test.rm.remote.agent;

import com.hcl.test.remote.shared.RemoteClient;

import java.util.List;

public class RMAgent extends RemoteClient {
	/**
	 * Null until the setter runs, and the getter returns this same list rather than a copy.
	 */
	private List<String> supportedDataCollectorIds;

	public void setSupportedDataCollectorIds(List<String> supportedDataCollectorIds) {
		this.supportedDataCollectorIds = supportedDataCollectorIds;
	}

	public List<String> getSupportedDataCollectorIds() {
		return supportedDataCollectorIds;
	}

	@Override
	public String toString() {
		return RMAgent.class.getSimpleName() + " [id = " + getId() + ", hostname = " + getHostname() + ", ipAddress = " + getIpAddress() + ", supportedDataCollectorIds = " + supportedDataCollectorIds + "]";
	}
}
