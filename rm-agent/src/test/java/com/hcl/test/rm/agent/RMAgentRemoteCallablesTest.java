/*
 * Runs the resource monitoring agent's remote callables against a Spring Boot service side in the
 * same JVM. The service context leaves out the collector auto-configurations and provides the
 * remote clients registry. A separate agent context built from RMAgentAutoConfiguration provides
 * the data collectors registry and the client callable factory, and a RemoteTaskGatherer thread
 * polls the service with them. Tests take proxies for IDataCollectorRemoteCallable and
 * ISourceRemoteCallable from the registry and take a LinuxProcFs source through creation,
 * observation, renaming and deletion. The agent context and thread are static, started by the
 * first test and closed after the class.
 */
package com.hcl.test.rm.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.MapPropertySource;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

import com.hcl.test.multitenant.MultiTenantAutoConfiguration;
import com.hcl.test.multitenant.MultiTenantFilter;
import com.hcl.test.multitenant.TenantInfo;
import com.hcl.test.multitenant.accessor.MultiTenantRegistriesAccessor;
import com.hcl.test.multitenant.registries.IMultiTenantRegistries;
import com.hcl.test.remote.client.callable.tools.RemoteClientCallableFactory;
import com.hcl.test.remote.client.gatherer.RemoteTaskGatherer;
import com.hcl.test.remote.client.gatherer.RemoteTaskGathererSettings;
import com.hcl.test.remote.server.IRemoteClientsRegistry;
import com.hcl.test.remote.server.RemoteServerAutoConfiguration;
import com.hcl.test.remote.server.callable.tools.RemoteServerCallableFactory;
import com.hcl.test.remote.server.registry.RemoteClientsRegistry;
import com.hcl.test.remote.shared.RemoteDefinitions;
import com.hcl.test.rm.apachehttpd.ApacheHttpdAutoConfiguration;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry;
import com.hcl.test.rm.extension.source.parameters.RMAnonymisedSourceParameters;
import com.hcl.test.rm.linuxprocfs.LinuxProcFsAutoConfiguration;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.nginx.NGINXAutoConfiguration;
import com.hcl.test.rm.remote.agent.RMAgent;
import com.hcl.test.rm.remote.agent.callables.datacollector.IDataCollectorRemoteCallable;
import com.hcl.test.rm.remote.agent.callables.source.ISourceRemoteCallable;
import com.hcl.test.rm.remote.agent.callables.source.ISourceRemoteCallable.RMRemoteSourceAndParameters;
import com.hcl.test.rm.wmiperfmon.WMIPerfMonAutoConfiguration;

/**
 * The service's side of the remote calls on a random port, and the agent's callables, installed by
 * RMAgentAutoConfiguration, answering through a task gatherer on loopback.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = RMAgentRemoteCallablesTest.ServiceSide.class,
		webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.main.web-environment=true")
public class RMAgentRemoteCallablesTest {

	/** Without the collectors: their registry bean is defined once a JVM, and the agent's context needs it. */
	@Configuration
	@EnableAutoConfiguration(exclude = { ApacheHttpdAutoConfiguration.class, LinuxProcFsAutoConfiguration.class,
			NGINXAutoConfiguration.class, WMIPerfMonAutoConfiguration.class })
	static class ServiceSide {

		@Bean
		public MultiTenantFilter multiTenantFilter() {
			return new MultiTenantFilter("/invitee-enter/");
		}

		@Bean
		public IMultiTenantRegistries multiTenantRegistries() {
			// One callable factory, captured by the lambda, is shared by every tenant's registry.
			RemoteServerCallableFactory callableFactory = new RemoteServerCallableFactory();
			MultiTenantRegistriesAccessor accessor = new MultiTenantRegistriesAccessor();
			accessor.installRegistry(IRemoteClientsRegistry.class,
					(ServletRequest request, TenantInfo tenantInfo) -> new RemoteClientsRegistry(tenantInfo, callableFactory), true);
			return accessor;
		}

		@Bean
		public Hello hello() {
			return new Hello();
		}
	}

	/** What the agent checks before it polls */
	@RestController
	static class Hello {
		@RequestMapping("/hello")
		public String hello() {
			return "hello";
		}
	}

	/**
	 * A context of its own, so that the agent's beans stay apart from the service's; stopAgent
	 * closes it.
	 */
	private static AnnotationConfigApplicationContext agentContext;

	private static Thread gathererThread;

	@LocalServerPort
	private int port;

	@Autowired
	private IMultiTenantRegistries registries;

	@BeforeClass
	public static void shortPolls() {
		// One-second long polls keep idle polls short.
		System.setProperty(RemoteDefinitions.class.getName() + ".longPollingTimeoutMillis", "1000");
	}

	@AfterClass
	public static void stopAgent() throws InterruptedException {
		if (gathererThread != null) {
			gathererThread.interrupt();
			gathererThread.join(5000);
			// The context exists only when the thread was started, so it is closed inside the same
			// check.
			agentContext.close();
		}
	}

	/** The agent's context, as the agent program makes it, less the service's modules of this test's classpath. */
	private RMAgent connectedAgent() throws InterruptedException {
		IRemoteClientsRegistry registry = registries.getRegistry(null, IRemoteClientsRegistry.class);
		if (gathererThread == null) {
			agentContext = new AnnotationConfigApplicationContext();
			// The property source is added first so that it takes precedence, excluding the
			// multitenant and remote server auto-configurations from the agent's context.
			agentContext.getEnvironment().getPropertySources().addFirst(new MapPropertySource("agent", Collections.singletonMap(
					"spring.autoconfigure.exclude",
					MultiTenantAutoConfiguration.class.getName() + "," + RemoteServerAutoConfiguration.class.getName())));
			agentContext.register(RMAgentAutoConfiguration.class);
			// refresh comes after the property source and the registration, so that both take
			// effect.
			agentContext.refresh();

			RMAgent agent = new RMAgent();
			agent.setId("agent-1");
			// The agent advertises the collector ids that its context's registry knows; the first
			// test checks that LinuxProcFs is among them.
			agent.setSupportedDataCollectorIds(agentContext.getBean(RMDataCollectorsRegistry.class)
					.getDataCollectorsRequestHelper().getDataCollectorIds());
			RemoteTaskGathererSettings settings = new RemoteTaskGathererSettings();
			settings.setServiceBaseUrl("http://127.0.0.1:" + port);
			RemoteTaskGatherer gatherer = new RemoteTaskGatherer(settings, agent,
					agentContext.getBean(RemoteClientCallableFactory.class), new RestTemplate());
			gathererThread = new Thread(() -> gatherer.loop(null, null, ""));
			gathererThread.start();
		}
		// Waits up to 100 × 100 ms = 10 s for the first poll to register the agent, and returns
		// null if it never does.
		for (int i = 0; i < 100 && registry.getFromId("agent-1") == null; ++i) {
			Thread.sleep(100);
		}
		return (RMAgent) registry.getFromId("agent-1");
	}

	private <T> T callable(RMAgent agent, Class<T> callableInterface) {
		// A proxy whose calls are sent to this agent as tasks.
		return registries.getRegistry(null, IRemoteClientsRegistry.class).getRemoteCallable(agent, callableInterface);
	}

	@Test
	public void dataCollectorsOfTheAgent() throws InterruptedException {
		RMAgent agent = connectedAgent();
		assertTrue(agent.getSupportedDataCollectorIds().toString(), agent.getSupportedDataCollectorIds().contains("LinuxProcFs"));

		IDataCollectorRemoteCallable dataCollectors = callable(agent, IDataCollectorRemoteCallable.class);
		List<RMDataCollectorInfo> infos = dataCollectors.getDataCollectorInfos(Locale.ENGLISH);
		// get() throws when LinuxProcFs is absent, which fails the test.
		RMDataCollectorInfo linux = infos.stream().filter(info -> info.getDataCollectorId().equals("LinuxProcFs")).findFirst().get();
		assertNotNull(linux.getTitle());
		assertNotNull(dataCollectors.getForm("ApacheHttpd", Locale.ENGLISH).getFields());
	}

	@Test
	public void linuxSourceOnTheAgent() throws InterruptedException {
		ISourceRemoteCallable sources = callable(connectedAgent(), ISourceRemoteCallable.class);
		RMAnonymisedSourceParameters parameters = new RMAnonymisedSourceParameters();
		parameters.setDataCollectorId("LinuxProcFs");
		parameters.setAgentId("agent-1");
		parameters.setSourceId("linux-1");
		RMRemoteSourceAndParameters created = sources.createOrModifySource(parameters, true, Locale.ENGLISH);
		assertEquals("linux-1", created.sourceInfo.getSourceId());
		assertNull(created.sourceInfo.getConfigurationException());
		assertEquals("agent-1", created.parameters.getAgentId());

		// what the service does to observe the memory: load the lazy container, select its data
		RMObservableContainer memory = sources.loadObservableContainer("linux-1", "Linux-_proc.HOST_MEMORY_USAGE", Locale.ENGLISH);
		assertEquals("Memory", memory.getDescription());
		sources.setSelectedObservableDatas("linux-1", Collections.singleton(memory.getChildren().get(0).getId()));

		// read on the agent's side, twice
		RMObservationSet first = sources.getNewObservationSet("linux-1", Locale.ENGLISH);
		RMObservationSet second = sources.getNewObservationSet("linux-1", Locale.ENGLISH);
		// The second read is no earlier than the first.
		assertTrue(second.getTimestamp() >= first.getTimestamp());
		assertEquals(1, second.getDatas().size());

		// Renames the source with parameters version 1; translateSourceInfo then shows the new
		// title and that version.
		sources.sourceRenamed("linux-1", 1, "This host");
		RMSourceInfo renamed = sources.translateSourceInfo("linux-1", Locale.ENGLISH);
		assertEquals("This host", renamed.getTitle());
		assertEquals(1, renamed.getParametersVersion());

		// the agent's errors come back to the service
		sources.deleteSource("linux-1");
		// After the deletion, the read fails on the agent, and its message arrives as the cause on
		// the service's side.
		try {
			sources.getNewObservationSet("linux-1", Locale.ENGLISH);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Cannot find source with id linux-1", e.getCause().getMessage());
		}
	}
}
