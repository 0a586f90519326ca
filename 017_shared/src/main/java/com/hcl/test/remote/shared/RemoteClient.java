package com.hcl.test.remote.shared;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Common form of all remote clients: what a client tells the server about itself each time it polls for tasks.
 * Its JSON carries its concrete class, so that the server gets the extending class of the client.
 * 
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY)
public class RemoteClient {

	/** The identifier of the remote client */
	private String id;

	/** The version of the remote protocol spoken by the client */
	private String version = "0.1.0";

	/** The host name of the client */
	private String hostname;

	/** The IP address of the client */
	private String ipAddress;

	/** The server clock minus the client clock, in milliseconds */
	private long clockSkew;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public long getClockSkew() {
		return clockSkew;
	}

	public void setClockSkew(long clockSkew) {
		this.clockSkew = clockSkew;
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof RemoteClient && id.equals(((RemoteClient)other).id))
			return true;
		return false;
	}

}
