package com.hcl.test.rm.agent;

import com.hcl.test.remote.client.callable.tools.RemoteClientCallableFactory;
import com.hcl.test.rm.agent.callables.impl.AgentDataCollectorsCallableImpl;
import com.hcl.test.rm.agent.callables.impl.AgentSourceCallableImpl;
import com.hcl.test.rm.remote.agent.callables.datacollector.IDataCollectorRemoteCallable;
import com.hcl.test.rm.remote.agent.callables.source.ISourceRemoteCallable;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Auto configuration for the Agent side.<br>
 * <br>
 * It declares a bean for the remote callables.
 * 
 *
 */
@ComponentScan
@Configuration
public class RMAgentAutoConfiguration {

	/**
	 * Get callable factory
	 * 
	 * @return factory
	 */
	@Bean
	public RemoteClientCallableFactory getCallableFactory() {
		// Because the class is a full @Configuration, calls to this method from other bean methods
		// return this same singleton factory.
		return new RemoteClientCallableFactory();
	}

	/**
	 * Get remote data collector callable
	 * 
	 * @return callable
	 */
	@Bean
	public IDataCollectorRemoteCallable getRemoteDataCollectorCallable() {
		IDataCollectorRemoteCallable callableImpl = new AgentDataCollectorsCallableImpl();
		// Both callables are installed into the one shared factory bean. The registry field of the
		// implementation is injected by Spring only after this method returns, so nothing here may
		// use it.
		getCallableFactory().installProxyFor(IDataCollectorRemoteCallable.class, callableImpl);
		return callableImpl;
	}

	/**
	 * Get Agent Source callable
	 * 
	 * @return callable
	 */
	@Bean
	public ISourceRemoteCallable getRemoteSourceCallable() {
		ISourceRemoteCallable callableImpl = new AgentSourceCallableImpl();
		getCallableFactory().installProxyFor(ISourceRemoteCallable.class, callableImpl);
		return callableImpl;
	}
}
