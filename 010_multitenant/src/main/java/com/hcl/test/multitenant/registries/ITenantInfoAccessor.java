package com.hcl.test.multitenant.registries;

/**
 * Provides the tenant ID and tenant name
 * 
 */
public interface ITenantInfoAccessor {

	/**
	 * This method gets the Tenant ID
	 * 
	 * @return Tenant ID
	 */
	public String getTenantId();

	/**
	 * This method gets the Tenant Name
	 * 
	 * @return Tenant Name
	 */
	public String getTenantName();

}
