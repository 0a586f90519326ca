/*
 * Holds the multitenant settings that Jackson reads from the YAML file: an on/off switch, whether
 * the file is re-read when it changes, whether requests without a known tenant may pass, where a
 * tenant id is read from (a session attribute name or a request header name), and the known
 * tenants. It has only plain getters and setters, which the YAML mapper fills.
 */
package com.hcl.test.multitenant;

/**
 * Related configuration class that will be mapped to MultiTenant yaml config.
 *
 */
public class MultiTenantConfig
{
	private boolean enabled;
	private boolean watchForUpdates;
	private boolean defaultTenantAllowed;
	private String sessionAttributeName;
	private String apiHeaderName;
	/**
	 * Null when the YAML has no tenantInfos; the filter then keeps the config only if
	 * defaultTenantAllowed is true.
	 */
	private TenantInfo[] tenantInfos;
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setWatchForUpdates(boolean watchForUpdates)
	{
		this.watchForUpdates = watchForUpdates;
	}
	
	public boolean isWatchForUpdates()
	{
		return watchForUpdates;
	}
	
	public void setDefaultTenantAllowed(boolean defaultTenantAllowed)
	{
		this.defaultTenantAllowed = defaultTenantAllowed;
	}
	
	public boolean isDefaultTenantAllowed()
	{
		return defaultTenantAllowed;
	}
	
	public void setSessionAttributeName(String sessionAttributeName)
	{
		this.sessionAttributeName = sessionAttributeName;
	}

	public String getSessionAttributeName()
	{
		return sessionAttributeName;
	}

	public void setApiHeaderName(String apiHeaderName)
	{
		this.apiHeaderName = apiHeaderName;
	}

	public String getApiHeaderName()
	{
		return apiHeaderName;
	}

	public void setTenantInfos(TenantInfo[] tenantInfos)
	{
		this.tenantInfos = tenantInfos;
	}
	
	public TenantInfo[] getTenantInfos()
	{
		return tenantInfos;
	}
}
