/*
 * Keeps, for each installed class, one registry instance per tenant id plus an optional default,
 * all created through a factory. installRegistry adds a class. setupRoutingRegistries, called by
 * the filter for each request, creates the tenant's instance on first use and stores it as a
 * request attribute named after the class. getRegistry reads that attribute back, falling back to
 * the default. shutdown stops each instance that implements IShutdownableRegistry when the bean is
 * destroyed.
 */
package com.hcl.test.multitenant.accessor;

import com.hcl.test.multitenant.TenantInfo;
import com.hcl.test.multitenant.registries.IMultiTenantRegistries;
import com.hcl.test.multitenant.registries.IShutdownableRegistry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.PreDestroy;
import javax.servlet.ServletRequest;

/**
 * Implementation of multi tenants registry with <code>setupRoutingRegistries()</code> method available on top of
 * the interface.
 *
 */
public class MultiTenantRegistriesAccessor implements IMultiTenantRegistries
{
	/** This is the class implementing the singleton pattern for an instance of a registry per tenant */
	private class MultiTenantRegistry<T>
	{
		private RegistryFactory<T> factory;
		private String name;
		/**
		 * Keyed by tenant id; written only under the lock of setupRegistry.
		 */
		private Map<String,T> registries = new HashMap<String,T>();
		private volatile T defaultRegistry;
		
		private MultiTenantRegistry(RegistryFactory<T> factory, String name)
		{
			super();
			this.factory = factory;
			this.name = name;
		}
		
		/**
		 * For a null tenant only the default is created and no request attribute is set;
		 * installRegistry calls this with a null request, so factories must accept one.
		 */
		private synchronized void setupRegistry(ServletRequest request, TenantInfo tenantInfo)
		{
			if( tenantInfo != null )
			{
				T existingSourceRegistry = registries.get(tenantInfo.getTenantId());
				if( existingSourceRegistry == null )
				{
					existingSourceRegistry = factory.createRegistry(request, tenantInfo);
					registries.put((tenantInfo != null ? tenantInfo.getTenantId() : null), existingSourceRegistry);
				}
				request.setAttribute(name, existingSourceRegistry);
			}
			else
			{
				if( defaultRegistry == null )
					defaultRegistry = factory.createRegistry(request, tenantInfo);
			}
		}
		
		private T getRegistry(ServletRequest request)
		{
			// A null request or a missing attribute yields the default, which is null if none was
			// ever created.
			T ret = request != null ? (T)request.getAttribute(name) : null;
			return ret != null ? ret : defaultRegistry;
		}
		
		public void shutdown()
		{
			if( defaultRegistry instanceof IShutdownableRegistry )
				((IShutdownableRegistry)defaultRegistry).shutdown();
			for( String tenantId:registries.keySet() )
			{
				T registry = registries.get(tenantId);
				if( registry instanceof IShutdownableRegistry )
					((IShutdownableRegistry)registry).shutdown();
			}
		}
	}
	
	/** This interface is a factory for creating instances of a registry per tenant */
	public interface RegistryFactory<T>
	{
		public T createRegistry(ServletRequest request, TenantInfo tenantInfo);
	}
	
	/**
	 * Insertion order is kept, so registries are set up and shut down in installation order.
	 */
	private Map<Class<?>,MultiTenantRegistry<?>> multiTenantRegistryByClass = new LinkedHashMap<Class<?>,MultiTenantRegistry<?>>();
	
	public <T>void installRegistry(Class<T> clazz, RegistryFactory<T> factory, boolean withDefault)
	{
		MultiTenantRegistry<T> multiTenantRegistry = new MultiTenantRegistry<T>(factory,clazz.getName());
		if( withDefault )
			multiTenantRegistry.setupRegistry(null, null);
		// Installing the same class again replaces the earlier entry.
		multiTenantRegistryByClass.put(clazz,multiTenantRegistry);
	}
	
	public void setupRoutingRegistries(ServletRequest request, TenantInfo tenantInfo)
	{
		for( MultiTenantRegistry<?> multiTenantRegistry:multiTenantRegistryByClass.values() )
			multiTenantRegistry.setupRegistry(request, tenantInfo);
	}

	@Override
	public <T>T getRegistry(ServletRequest request, Class<T> clazz)
	{
		// The class must be installed first; otherwise get returns null and the next call throws a
		// NullPointerException.
		MultiTenantRegistry<T> multiTenantRegistry = (MultiTenantRegistry<T>)multiTenantRegistryByClass.get(clazz);
		return multiTenantRegistry.getRegistry(request);
	}

	@PreDestroy
	public void shutdown()
	{
		for( MultiTenantRegistry<?> multiTenantRegistry:multiTenantRegistryByClass.values() )
			multiTenantRegistry.shutdown();
	}
}
