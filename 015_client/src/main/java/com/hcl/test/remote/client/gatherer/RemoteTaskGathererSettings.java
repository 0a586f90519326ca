package com.hcl.test.remote.client.gatherer;

/**
 * Settings for the configuration of the remote agent, generally derived from
 * a command-line.
 *
 */
public class RemoteTaskGathererSettings {
	private String serviceBaseUrl;
	private String tenantHeader;
	private String tenantId;

	/**
	 * @return The Rest API end-point base URL (up to http://server:port).
	 */
	public String getServiceBaseUrl() {
		return serviceBaseUrl;
	}

	/**
	 * @param serviceBaseUrl the serviceBaseUrl to set
	 */
	public void setServiceBaseUrl(String serviceBaseUrl) {
		this.serviceBaseUrl = serviceBaseUrl;
	}

	/**
	 * Method used to get tenant header as set into the client Rest API call.
	 *
	 * @return the tenant HTTP header
	 */
	public String getTenantHeader() {
		return tenantHeader;
	}

	/**
	 * Method used to set HTTP header to be used for all API calls regarding the
	 * specified tenant identifier.
	 *
	 * @param tenantHeader the tenant header to set
	 */
	public void setTenantHeader(String tenantHeader) {
		this.tenantHeader = tenantHeader;
	}

	/**
	 * @return the HTTP tenant ID
	 */
	public String getTenantId() {
		return tenantId;
	}

	/**
	 * @param tenantId the tenant identifier to set
	 */
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
