/*
 * Runs the remote call machinery end to end in one JVM: a Spring Boot server on a random port with
 * a per-tenant RemoteClientsRegistry, and an agent that polls it. The agent's RemoteTaskGatherer
 * polls that server over loopback on a background thread and serves IShelfCallable from a local
 * Shelf. Tests take a proxy from the registry, and each call goes to the agent as a task and comes
 * back as a result carrying the return value, in-out parameters or errors. Other tests post
 * straight to the remote endpoint to check clock skew, version refusal and unknown tasks. System
 * properties shorten the timeouts before any test runs, and the one gatherer thread serves every
 * test and is stopped after the class.
 */
package com.hcl.test.remote.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

import com.hcl.test.multitenant.MultiTenantFilter;
import com.hcl.test.multitenant.TenantInfo;
import com.hcl.test.multitenant.accessor.MultiTenantRegistriesAccessor;
import com.hcl.test.multitenant.registries.IMultiTenantRegistries;
import com.hcl.test.remote.client.callable.tools.RemoteClientCallableFactory;
import com.hcl.test.remote.client.gatherer.RemoteTaskGatherer;
import com.hcl.test.remote.client.gatherer.RemoteTaskGathererSettings;
import com.hcl.test.remote.server.IRemoteClientsRegistry;
import com.hcl.test.remote.server.callable.tools.RemoteServerCallableFactory;
import com.hcl.test.remote.server.registry.RemoteClientsRegistry;
import com.hcl.test.remote.shared.InOutParam;
import com.hcl.test.remote.shared.RemoteClient;
import com.hcl.test.remote.shared.RemoteDefinitions;
import com.hcl.test.remote.shared.RemoteTask;
import com.hcl.test.remote.shared.RemoteTaskResult;

/**
 * A server context, wired as the service wires it, and an agent's task gatherer on loopback.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class RemoteCallTest {

	/** What the service calls on its agents. */
	public interface IShelfCallable {
		/**
		 * Returns at most limit items with each wanted name prefixed by the shelf; a generic list
		 * is used both as an argument and as the result.
		 */
		List<Item> find(String shelf, List<Item> wanted, int limit);

		void check(String shelf);

		Opaque open(String shelf);

		void fill(String shelf, List<String> names, @InOutParam Box<Item> box);
	}

	/**
	 * A bean with a getter and setter so that it can travel as JSON.
	 */
	public static class Item {
		private String name;

		static Item item(String name) {
			Item item = new Item();
			item.setName(name);
			return item;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class Box<T> {
		private T content;

		public T getContent() {
			return content;
		}

		public void setContent(T content) {
			this.content = content;
		}
	}

	/** A value that JSON cannot carry. */
	public static class Opaque {
	}

	/** The agent's side. */
	public static class Shelf implements IShelfCallable {
		@Override
		public List<Item> find(String shelf, List<Item> wanted, int limit) {
			List<Item> items = new ArrayList<>();
			// E.g. wanted blue, green and red with a limit of 2 give A:blue and A:green.
			for (Item item : wanted) {
				if (items.size() < limit) {
					items.add(Item.item(shelf + ":" + item.getName()));
				}
			}
			return items;
		}

		@Override
		public void check(String shelf) {
			// Only shelf "A" passes; any other throws, to check that errors travel back to the
			// caller.
			if (!shelf.equals("A"))
				throw new IllegalStateException("shelf " + shelf + " is empty");
		}

		@Override
		public Opaque open(String shelf) {
			// Returns a type that the agent then fails to write as JSON, which the test expects to
			// see as HttpMessageNotWritableException.
			return new Opaque();
		}

		@Override
		public void fill(String shelf, List<String> names, Box<Item> box) {
			// E.g. shelf A with the names blue and green fills the box with the item
			// "A:blue,green".
			box.setContent(Item.item(shelf + ":" + String.join(",", names)));
		}
	}

	/**
	 * A plain subclass, so the test can check that the registry keeps the agent's own class.
	 */
	public static class Agent extends RemoteClient {
	}

	@Configuration
	@EnableAutoConfiguration
	static class ServerApplication {

		/** Needed by the multitenant endpoints that come with the server module */
		@Bean
		public MultiTenantFilter multiTenantFilter() {
			return new MultiTenantFilter("/invitee-enter/");
		}

		@Bean
		public RemoteServerCallableFactory remoteServerCallableFactory() {
			return new RemoteServerCallableFactory();
		}

		@Bean
		public IMultiTenantRegistries multiTenantRegistries() {
			MultiTenantRegistriesAccessor accessor = new MultiTenantRegistriesAccessor();
			// Each tenant's IRemoteClientsRegistry is built from its tenant info and the callable
			// factory; inside a @Configuration class, calling remoteServerCallableFactory()
			// returns the same bean.
			accessor.installRegistry(IRemoteClientsRegistry.class,
					(ServletRequest request, TenantInfo tenantInfo) -> new RemoteClientsRegistry(tenantInfo, remoteServerCallableFactory()), true);
			return accessor;
		}

		@Bean
		public Hello hello() {
			return new Hello();
		}
	}

	/** The service's availability check, that agents call first */
	@RestController
	static class Hello {
		/**
		 * Answers the agents' availability check.
		 */
		@RequestMapping("/hello")
		public String hello() {
			return "hello";
		}
	}

	/**
	 * Static, so the agent started by the first test that needs it serves all later tests.
	 */
	private static Thread gathererThread;

	@LocalServerPort
	private int port;

	@Autowired
	private IMultiTenantRegistries registries;

	@Autowired
	private TestRestTemplate restTemplate;

	@BeforeClass
	public static void shortTimeouts() {
		// One-second long polls make an idle poll return soon, and the lost-client timeout is set
		// to ten seconds.
		System.setProperty(RemoteDefinitions.class.getName() + ".longPollingTimeoutMillis", "1000");
		System.setProperty(RemoteDefinitions.class.getName() + ".remoteClientLostTimeoutMillis", "10000");
	}

	@AfterClass
	public static void stopAgent() throws InterruptedException {
		// The gatherer thread is interrupted and waited for up to five seconds.
		if (gathererThread != null) {
			gathererThread.interrupt();
			gathererThread.join(5000);
		}
	}

	private IRemoteClientsRegistry registry() {
		return registries.getRegistry(null, IRemoteClientsRegistry.class);
	}

	/** Starts the agent once and waits for its first poll. */
	private Agent connectedAgent() throws InterruptedException {
		// Only the first call builds the agent and starts its thread; later calls just wait for
		// the registration.
		if (gathererThread == null) {
			RemoteClientCallableFactory callableFactory = new RemoteClientCallableFactory();
			callableFactory.installProxyFor(IShelfCallable.class, new Shelf());
			RemoteTaskGathererSettings settings = new RemoteTaskGathererSettings();
			// The agent polls this test's server on loopback at the random port.
			settings.setServiceBaseUrl("http://127.0.0.1:" + port);
			Agent agent = new Agent();
			agent.setId("agent-1");
			RemoteTaskGatherer gatherer = new RemoteTaskGatherer(settings, agent, callableFactory, new RestTemplate());
			gathererThread = new Thread(() -> gatherer.loop(null, null, ""));
			gathererThread.start();
		}
		// Waits up to 100 × 100 ms = 10 s for the server to register agent-1 from its first poll;
		// if it never shows up, null is returned.
		for (int i = 0; i < 100 && registry().getFromId("agent-1") == null; ++i) {
			Thread.sleep(100);
		}
		// the server gets the agent's own class
		return (Agent)registry().getFromId("agent-1");
	}

	@Test
	public void remoteCallThroughGeneratedClasses() throws InterruptedException {
		Agent agent = connectedAgent();
		// The server records the agent's address as seen on its loopback connection.
		assertEquals("127.0.0.1", agent.getIpAddress());
		assertFalse(agent.getHostname().isEmpty());

		// A generated proxy on which each method call becomes a remote task for this agent.
		IShelfCallable shelf = registry().getRemoteCallable(agent, IShelfCallable.class);

		// several parameters, generic ones among them, and a generic result
		List<Item> items = shelf.find("A", Arrays.asList(Item.item("blue"), Item.item("green"), Item.item("red")), 2);
		assertEquals(2, items.size());
		assertEquals("A:blue", items.get(0).getName());
		assertEquals("A:green", items.get(1).getName());

		// a generic in-out parameter after other parameters comes back filled
		Box<Item> box = new Box<>();
		shelf.fill("A", Arrays.asList("blue", "green"), box);
		// The cast to Object makes getClass report the runtime type, showing that the generic
		// content came back as an Item instance.
		assertEquals(Item.class, ((Object)box.getContent()).getClass());
		assertEquals("A:blue,green", box.getContent().getName());

		// what the agent's implementation throws comes back to the caller
		shelf.check("A");
		try {
			shelf.check("B");
			fail();
		} catch (RuntimeException e) {
			// The agent's exception message arrives as the cause of the RuntimeException that the
			// proxy throws.
			assertEquals("shelf B is empty", e.getCause().getMessage());
		}

		// so does a result that the agent cannot send, before the task times out
		try {
			shelf.open("C");
			fail();
		} catch (RuntimeException e) {
			// The cause's message starts with the exception class name, showing that the agent's
			// failed JSON write came back to the caller.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith(HttpMessageNotWritableException.class.getName()));
		}
	}

	@Test
	public void agentErrorReachesACallerWithoutLog() throws InterruptedException {
		Agent agent = connectedAgent();
		// A task naming a callable for which the agent's factory has no proxy.
		RemoteTask task = new RemoteTask();
		task.setCallable("no.such.Callable");
		task.setOperation("anything");
		try {
			registry().remoteCallSync(agent, task, null);
			fail();
		} catch (RuntimeException e) {
			assertEquals("No proxy setup for no.such.Callable", e.getCause().getMessage());
		}
	}

	@Test
	public void interruptedCallerGetsAnErrorAndKeepsItsInterrupt() throws InterruptedException {
		Agent agent = connectedAgent();
		RemoteTask task = new RemoteTask();
		task.setCallable("no.such.Callable");
		task.setOperation("anything");
		// The interrupt is set before the call, so the synchronous call fails with an
		// InterruptedException cause; Thread.interrupted() then shows the flag is still set and
		// clears it for the following tests.
		Thread.currentThread().interrupt();
		try {
			registry().remoteCallSync(agent, task, null);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof InterruptedException);
		}
		assertTrue(Thread.interrupted());
	}

	@Test
	public void pollWithoutTaskRecordsClockSkew() {
		Agent client = new Agent();
		client.setId("late-agent");
		HttpHeaders headers = new HttpHeaders();
		// The agent's clock header is 60 s behind the server's clock.
		headers.add(RemoteDefinitions.REMOTE_CLIENT_CLOCK_HEADER, Long.toString(System.currentTimeMillis() - 60000));
		// Posting the client to the endpoint is a poll, and with no task pending it gets 204.
		assertEquals(HttpStatus.NO_CONTENT,
				restTemplate.postForEntity(RemoteDefinitions.REMOTE_ENDPOINT, new HttpEntity<>(client, headers), Void.class).getStatusCode());
		// the server adds the skew to the agent's times
		long skew = registry().getFromId("late-agent").getClockSkew();
		// The skew is at least 60 000 ms; the 70 000 ms ceiling allows for the time that passes
		// during the request.
		assertTrue(Long.toString(skew), skew >= 60000 && skew < 70000);
	}

	@Test
	public void otherVersionAndUnknownTaskAreRefused() {
		Agent client = new Agent();
		client.setId("old-agent");
		// Version 0.0.9 is refused with 501, and the agent is not registered.
		client.setVersion("0.0.9");
		assertEquals(HttpStatus.NOT_IMPLEMENTED,
				restTemplate.postForEntity(RemoteDefinitions.REMOTE_ENDPOINT, client, Void.class).getStatusCode());
		assertEquals(null, registry().getFromId("old-agent"));

		// An unknown task id gets 404 on both the GET and the POST of a result.
		assertEquals(HttpStatus.NOT_FOUND,
				restTemplate.getForEntity(RemoteDefinitions.REMOTE_ENDPOINT + "/unknown", String.class).getStatusCode());
		assertEquals(HttpStatus.NOT_FOUND,
				restTemplate.postForEntity(RemoteDefinitions.REMOTE_ENDPOINT + "/unknown", new RemoteTaskResult(), Void.class).getStatusCode());
	}
}
