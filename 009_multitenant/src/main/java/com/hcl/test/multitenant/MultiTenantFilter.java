/*
 * Picks a tenant for each HTTP request and routes per-tenant registries to it. The constructor
 * loads a YAML config from the file named by a system property; if no valid config results,
 * shouldRegister returns false and doFilter passes requests on untouched. For other requests,
 * doFilter may reload the file when its timestamp changed. It reads the tenant id from a session
 * attribute, or else from a header, and finds it among the configured tenants. It then either has
 * the injected accessor place registries on the request or answers 403.
 * setupInviteeSessionIfPossible and forgetInviteeSession write and remove the session attributes
 * that doFilter reads.
 */
package com.hcl.test.multitenant;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.google.common.annotations.VisibleForTesting;
import com.hcl.test.multitenant.accessor.MultiTenantRegistriesAccessor;
import com.hcl.test.multitenant.registries.IMultiTenantRegistries;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Our filter dedicated to multitenancy. It identifies the tenant using the session attribute and/or some API header. Then, it
 * sets up multitenant registries (a singleton per tenant).
 *
 */
public class MultiTenantFilter implements Filter
{
	private static Log log = LogFactory.getLog(MultiTenantFilter.class);
	
	public static final String SESSION_ATTR_TENANT_NAME = "tenant-name";
	@VisibleForTesting
	public static final String PROPERTY_YAML_CONFIG_FILE = MultiTenantFilter.class.getPackage().getName()+".yamlConfigFile";
	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor tests it; null when the property is absent, leaving config null.
	 */
	private final String multiTenantYamlConfig = System.getProperty(PROPERTY_YAML_CONFIG_FILE, null); 
	
	private String unfilteredStartsWith;
	private MultiTenantConfig config;
	/**
	 * Timestamp of the loaded file, or 0 when watchForUpdates is off; doFilter checks for reloads
	 * only while this is above 0.
	 */
	private long configLastModified;
	
	@Autowired
	private IMultiTenantRegistries multiTenantRegistries;
	
	public MultiTenantFilter(String unfilteredStartsWith)
	{
		this.unfilteredStartsWith = unfilteredStartsWith;
		
		if( multiTenantYamlConfig != null )
		{
			File yamlFile = new File(multiTenantYamlConfig);
			config = readMultiTenantYamlConfig(yamlFile);
			// A rejected file leaves config null and this timestamp 0, so the filter neither
			// registers nor watches.
			if( config != null )
				configLastModified = config.isWatchForUpdates() ? yamlFile.lastModified() : 0;
		}
	}
	
	/**
	 * Synchronized so that concurrent requests which see a changed timestamp parse the file and
	 * swap the config one at a time.
	 */
	private synchronized void refreshMultiTenantYamlConfigIfNeeded()
	{
		File yamlFile = new File(multiTenantYamlConfig);
		if( yamlFile.exists() )
		{
			// A reload that fails validation keeps the previous config and timestamp, so the file
			// is parsed again on every request until it becomes valid.
			if( yamlFile.lastModified() != configLastModified )
			{
				MultiTenantConfig config = readMultiTenantYamlConfig(yamlFile);
				if( config != null )
				{
					this.config = config;
					configLastModified = config.isWatchForUpdates() ? yamlFile.lastModified() : 0;
				}
			}
		}
	}

	/**
	 * Returns null for a missing or unparsable file, a disabled config, no tenants while the
	 * default tenant is disallowed, or neither lookup name set. Invalid tenant entries are
	 * tolerated only when the default tenant is allowed.
	 */
	private MultiTenantConfig readMultiTenantYamlConfig(File yamlFile)
	{
		ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
		if( yamlFile.exists() )
		{
			try
			{
				MultiTenantConfig config = mapper.readValue(yamlFile, MultiTenantConfig.class); 
				if( !config.isEnabled() )
				{
					log.error("Multitenant yaml config from file "+yamlFile.getAbsolutePath()+" is disabled");
					return null;
				}
				if( config.getTenantInfos() == null && !config.isDefaultTenantAllowed() )
				{
					log.error("Multitenant yaml config from file "+yamlFile.getAbsolutePath()+": no tenantInfos and default tenant is not allowed");
					return null;
				}
				if( config.getTenantInfos() != null && !checkTenantsAreValid(config.getTenantInfos()) )
				{
					log.error("Multitenant yaml config from file "+yamlFile.getAbsolutePath()+": at least one tenantInfo is invalid");
					return config.isDefaultTenantAllowed() ? config : null;
				}
				if( config.getSessionAttributeName() == null && config.getApiHeaderName() == null )
				{
					log.error("Multitenant yaml config from file "+yamlFile.getAbsolutePath()+": at least one of sessionAttributeName or apiHeaderName must be set");
					return null;
				}
				return config;
			}
			catch (Exception e)
			{
				log.error("Cannot load multitenant yaml config from file "+yamlFile.getAbsolutePath(), e);
				return null;
			}
		}
		else
		{
			log.error("Cannot open multitenant yaml config from file "+yamlFile.getAbsolutePath()+": file not found; check your system property "+PROPERTY_YAML_CONFIG_FILE);
			return null;
		}
	}
	
	/**
	 * An empty array counts as invalid, as does any null entry or any entry missing its id or
	 * name.
	 */
	private boolean checkTenantsAreValid(TenantInfo[] tenants)
	{
		if( tenants.length > 0 )
		{
			for( TenantInfo tenantInfo:tenants )
			{
				if( tenantInfo == null || tenantInfo.getTenantId() == null || tenantInfo.getTenantName() == null )
					return false;
			}
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Determines if <code>this</code> filter should be registered or not.
	 * @return <code>true</code>
	 * if <code>this</code> filter should be registered, else <code>false</code>
	 */
	public boolean shouldRegister()
	{
		// a filter should be registered only if a valid multi-tenant config was loaded
		if( config != null )
			return true;
		else
			return false;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		// unfiltered request paths or no valid config: just pass the request on
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		// Matches after the context path, e.g. context "/app", URI "/app/public/x" and prefix
		// "/public" compare from offset 4 and pass unfiltered.
		if( unfilteredStartsWith != null && httpRequest.getRequestURI().startsWith(unfilteredStartsWith, httpRequest.getContextPath().length()) )
		{
			chain.doFilter(request, response);
			return;
		}
		if( configLastModified > 0 )
			refreshMultiTenantYamlConfigIfNeeded();
		if( config == null )
		{
			chain.doFilter(request, response);
			return;
		}
		
		// tries to find according tenant info, check that it allowed or return an HTTP error
		HttpSession httpSession = httpRequest.getSession();
		if( httpSession != null )
		{
			String tenantId = null;
			// The session value wins over the header; a value that is not a String is ignored.
			Object sessionAttributeValue = config.getSessionAttributeName() != null ? httpSession.getAttribute(config.getSessionAttributeName()) : null;
			if( sessionAttributeValue instanceof String )
				tenantId = (String)sessionAttributeValue;
			if( tenantId == null )
				tenantId = httpRequest.getHeader(config.getApiHeaderName());
			
			// An unknown id gives null here; with the default tenant allowed, the accessor
			// receives null and registry lookups fall back to each default instance.
			TenantInfo tenantInfo = tenantId != null ? getTenantInfo(tenantId) : null;
			if( tenantInfo != null || config.isDefaultTenantAllowed() )
			{
				((MultiTenantRegistriesAccessor)multiTenantRegistries).setupRoutingRegistries(request, tenantInfo);
				chain.doFilter(request, response);
			}
			else
			{
				// For a non-HTTP response no error can be sent, so the request is logged and still
				// passed on.
				if( response instanceof HttpServletResponse )
				{
					HttpServletResponse httpResponse = (HttpServletResponse)response;
					httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "Access to this page or endpoint is forbidden");
				}
				else
				{
					log.error("No tenant identified and response not an HTTP one, rejected");
					chain.doFilter(request, response);
				}
			}
		}
		else
			chain.doFilter(request, response);
	}

	/**
	 * Linear scan that skips null entries; with duplicate ids the first entry wins.
	 */
	private TenantInfo getTenantInfo(String tenantId)
	{
		TenantInfo[] tenantInfos = config.getTenantInfos();
		if( tenantInfos == null )
			return null;
		for( TenantInfo tenantInfo:tenantInfos )
		{
			if( tenantInfo != null && tenantId.equals(tenantInfo.getTenantId()) )
				return tenantInfo;
		}
		return null;
	}

	@Override
	public void destroy()
	{
	}

	/**
	 * Returns true only when a session attribute name is configured and the id is known, storing
	 * both the id and the tenant name in the session.
	 */
	public boolean setupInviteeSessionIfPossible(HttpSession session, String tenantId)
	{
		if( config != null && config.getSessionAttributeName() != null )
		{
			TenantInfo tenantInfo = getTenantInfo(tenantId);
			if( tenantInfo != null )
			{
				session.setAttribute(config.getSessionAttributeName(), tenantId);
				session.setAttribute(SESSION_ATTR_TENANT_NAME, tenantInfo.getTenantName());
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}

	public void forgetInviteeSession(HttpSession session)
	{
		if( config != null )
		{
			session.removeAttribute(config.getSessionAttributeName());
			session.removeAttribute(SESSION_ATTR_TENANT_NAME);
		}
	}
}
