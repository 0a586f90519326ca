/*
 * Wires the Resource Monitor core into Spring. It exposes beans for file storage, event
 * publishing, a multi-tenant filter and a multi-tenant registry accessor. After construction it
 * installs per-request registry factories into that accessor. Several factories look up other
 * registries through the same accessor: IRMSourcesRegistry is built from both wide registries,
 * which are in turn built from IRemoteClientsRegistry. The filter's shouldRegister result decides
 * both whether the servlet filter is enabled and the flag passed, inverted, to every
 * installRegistry call. Events published through IRMEventPublisher go through Spring's event
 * system, whose multicaster is replaced here with an asynchronous one.
 */
package com.hcl.test.rm.service.core;

import com.hcl.test.multitenant.MultiTenantFilter;
import com.hcl.test.multitenant.TenantInfo;
import com.hcl.test.multitenant.accessor.MultiTenantRegistriesAccessor;
import com.hcl.test.multitenant.accessor.MultiTenantRegistriesAccessor.RegistryFactory;
import com.hcl.test.multitenant.registries.IMultiTenantRegistries;
import com.hcl.test.multitenant.registries.ITenantInfoAccessor;
import com.hcl.test.remote.server.IRemoteClientsRegistry;
import com.hcl.test.remote.server.callable.tools.RemoteServerCallableFactory;
import com.hcl.test.remote.server.registry.RemoteClientsRegistry;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry;
import com.hcl.test.rm.service.core.events.IRMEventPublisher;
import com.hcl.test.rm.service.core.events.RMEvent;
import com.hcl.test.rm.service.core.storage.IRMFileStorageConfiguration;
import com.hcl.test.rm.service.core.storage.RMFileStorageConfiguration;
import com.hcl.test.rm.service.extensions.IRMWideDataCollectorsRegistry;
import com.hcl.test.rm.service.extensions.registry.RMWideDataCollectorsRegistry;
import com.hcl.test.rm.service.sources.IRMSourcesRegistry;
import com.hcl.test.rm.service.sources.IRMWideSourcesAccessor;
import com.hcl.test.rm.service.sources.accessor.RMWideSourcesAccessor;
import com.hcl.test.rm.service.sources.registry.RMSourcesRegistry;

import javax.annotation.PostConstruct;
import javax.servlet.ServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.context.event.SimpleApplicationEventMulticaster;
import org.springframework.core.task.SimpleAsyncTaskExecutor;

@Configuration
@ComponentScan
public class RmCoreAutoConfiguration {

	/**
	 * The local data collectors registry is shared by every wide collectors registry and wide
	 * sources accessor created below, whatever the tenant.
	 */
	@Autowired
	private RMDataCollectorsRegistry localDataCollectorsRegistry;
	
	@Autowired
	private ApplicationEventPublisher applicationEventPublisher;
	
	@Bean
	public IRMFileStorageConfiguration getFileStorageConfiguration() {
		return new RMFileStorageConfiguration();
	}
	
	@Bean
	public IMultiTenantRegistries getMultiTenantRegistries() {
		return new MultiTenantRegistriesAccessor();
	}
	
	/**
	 * Adapts Spring's ApplicationEventPublisher to IRMEventPublisher. Because
	 * applicationEventMulticaster is asynchronous, publishEvent hands the event to listeners and
	 * returns without waiting for them.
	 */
	@Bean
	public IRMEventPublisher getEventPublisher() {
		return new IRMEventPublisher() {
			
			@Override
			public void publishEvent(RMEvent event) {
				applicationEventPublisher.publishEvent(event);
			}
		};
	}
	
	/**
	 * Spring uses the bean with this exact name in place of its default multicaster. With
	 * SimpleAsyncTaskExecutor each listener call runs on a newly created thread, so listeners
	 * cannot rely on running in the publisher's thread or in publishing order.
	 */
	@Bean(name="applicationEventMulticaster")
	public ApplicationEventMulticaster getSimpleApplicationEventMulticaster() {
	  SimpleApplicationEventMulticaster eventMulticaster = new SimpleApplicationEventMulticaster();
	  eventMulticaster.setTaskExecutor(new SimpleAsyncTaskExecutor());
	  return eventMulticaster;
	}
	
	/**
	 * Registers the multi-tenant filter for every URL with order 1. The registration always
	 * exists, but it is enabled only when the filter's shouldRegister returns true.
	 */
	@Bean
	public FilterRegistrationBean registerMultiTenant() {
		
		MultiTenantFilter multiTenantFilter = getMultiTenantFilter();
		boolean shouldRegister = multiTenantFilter.shouldRegister();
		FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(multiTenantFilter);
        registration.addUrlPatterns("/*");
        registration.setName(MultiTenantFilter.class.getName());
        registration.setOrder(1);
        registration.setEnabled(shouldRegister);
        return registration;
	}
	
	@PostConstruct
	public void installRegistries() {
		
		MultiTenantFilter multiTenantFilter = getMultiTenantFilter();
		boolean shouldRegister = multiTenantFilter.shouldRegister();
		
		// The cast relies on getMultiTenantRegistries returning a MultiTenantRegistriesAccessor,
		// as its body does; changing that bean's type would make this line throw
		// ClassCastException.
		MultiTenantRegistriesAccessor registriesAccessor =
				(MultiTenantRegistriesAccessor) getMultiTenantRegistries();
		registriesAccessor.installRegistry(
				ITenantInfoAccessor.class, new RegistryFactory<ITenantInfoAccessor>() {
					
					@Override
					public ITenantInfoAccessor createRegistry(ServletRequest request, TenantInfo tenantInfo) {
						
						// Both getters return null when no tenant info was supplied.
						return new ITenantInfoAccessor() {
							
							@Override
							public String getTenantId() {
								return tenantInfo != null ? tenantInfo.getTenantId() : null;
							}
							
							public String getTenantName() {
								return tenantInfo != null ? tenantInfo.getTenantName() : null;
							}
						};
					}
				}, !shouldRegister);
		
		registriesAccessor.installRegistry(
				IRemoteClientsRegistry.class,
				new RegistryFactory<IRemoteClientsRegistry>() {
					
					@Override
					public IRemoteClientsRegistry createRegistry(ServletRequest request, TenantInfo tenantInfo) {
						return new RemoteClientsRegistry(tenantInfo, getRemoteServiceCallableFactory());
					}
				},
				!shouldRegister);
		
		registriesAccessor.installRegistry(
				IRMWideDataCollectorsRegistry.class,
				new RegistryFactory<IRMWideDataCollectorsRegistry>() {
					
					@Override
					public IRMWideDataCollectorsRegistry createRegistry(ServletRequest request, TenantInfo tenantInfo) {
						
						// Resolves the remote clients registry for the same request, so the wide
						// registry is built on the remote clients selected for that request.
						IRemoteClientsRegistry remoteClientsRegistry = registriesAccessor.getRegistry(request, IRemoteClientsRegistry.class);
						return new RMWideDataCollectorsRegistry(
								tenantInfo, remoteClientsRegistry, localDataCollectorsRegistry, getEventPublisher());
					}
				},
				!shouldRegister);
		
		registriesAccessor.installRegistry(
				IRMWideSourcesAccessor.class,
				new RegistryFactory<IRMWideSourcesAccessor>() {
					
					@Override
					public IRMWideSourcesAccessor createRegistry(ServletRequest request, TenantInfo tenantInfo) {
						
						IRemoteClientsRegistry remoteClientsRegistry = registriesAccessor.getRegistry(request, IRemoteClientsRegistry.class);
						return new RMWideSourcesAccessor(
								tenantInfo, remoteClientsRegistry, localDataCollectorsRegistry);
					}
				},
				!shouldRegister);
		
		registriesAccessor.installRegistry(
				IRMSourcesRegistry.class,
				new RegistryFactory<IRMSourcesRegistry>() {
					
					@Override
					public IRMSourcesRegistry createRegistry(ServletRequest request, TenantInfo tenantInfo) {
						
						// Takes both wide registries for this request, which are themselves built
						// from IRemoteClientsRegistry, so this factory sits at the end of the
						// dependency chain.
						IRMWideDataCollectorsRegistry wideDataCollectorsRegistry =
								registriesAccessor.getRegistry(request, IRMWideDataCollectorsRegistry.class);
						IRMWideSourcesAccessor wideSourcesAccessor =
								registriesAccessor.getRegistry(request, IRMWideSourcesAccessor.class);
						return new RMSourcesRegistry(
								tenantInfo, wideDataCollectorsRegistry, wideSourcesAccessor,
								getFileStorageConfiguration(), getEventPublisher());
					}
				},
				!shouldRegister);
	}
	
	/**
	 * Builds the filter with a fixed context path string. Both registerMultiTenant and
	 * installRegistries call this method and read its shouldRegister result.
	 */
	@Bean
	public MultiTenantFilter getMultiTenantFilter() {
		String contextPath = "/invitee-enter/";
		return new MultiTenantFilter(contextPath);
	}
	
	@Bean
	public RemoteServerCallableFactory getRemoteServiceCallableFactory() {
		return new RemoteServerCallableFactory();
	}

}
