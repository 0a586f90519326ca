/*
 * Starts a Spring Boot server on a random port under context path /mt, maps the multi-tenant
 * filter to every path, and drives it over HTTP. The YAML config holds two tenants and is named in
 * a system property once before the tests. Requests carry a session cookie, an X-Tenant header,
 * both or neither. Each answer shows the tenant the filter chose, or 403 when it chose none. A
 * second test builds a filter by hand against a header-only config and calls it with mock
 * requests.
 */
package com.hcl.test.tenancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.hcl.test.multitenant.MultiTenantFilter;
import com.hcl.test.multitenant.TenantInfo;
import com.hcl.test.multitenant.accessor.MultiTenantRegistriesAccessor;
import com.hcl.test.multitenant.registries.IMultiTenantRegistries;
import com.hcl.test.multitenant.registries.ITenantInfoAccessor;

/**
 * The filter, wired as the service wires it, and the endpoints that the auto-configuration brings, with two tenants.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "server.contextPath=/mt")
public class MultiTenantFilterTest {

	/**
	 * Shared config; the second test points the property back at it after using its own.
	 */
	private static File yamlFile;

	@Configuration
	@EnableAutoConfiguration
	static class TenantApplication {

		@Bean
		public MultiTenantFilter multiTenantFilter() {
			// The invitee entry path that the first test calls as /invitee-enter/t2; the
			// hand-built filter gets null instead.
			return new MultiTenantFilter("/invitee-enter/");
		}

		@Bean
		public IMultiTenantRegistries multiTenantRegistries() {
			MultiTenantRegistriesAccessor accessor = new MultiTenantRegistriesAccessor();
			// Registers a factory that turns each request and the TenantInfo chosen for it into an
			// ITenantInfoAccessor giving that tenant's id and name.
			accessor.installRegistry(ITenantInfoAccessor.class, (ServletRequest request, TenantInfo tenantInfo) -> new ITenantInfoAccessor() {
				@Override
				public String getTenantId() {
					return tenantInfo.getTenantId();
				}

				@Override
				public String getTenantName() {
					return tenantInfo.getTenantName();
				}
			}, false);
			return accessor;
		}

		@Bean
		public FilterRegistrationBean multiTenantRegistration() {
			// Inside a @Configuration class, Spring returns the one filter bean for both
			// multiTenantFilter calls, so the registration maps and enables the instance the
			// context holds.
			FilterRegistrationBean registration = new FilterRegistrationBean(multiTenantFilter());
			registration.addUrlPatterns("/*");
			registration.setEnabled(multiTenantFilter().shouldRegister());
			return registration;
		}

		@Bean
		public TenantEcho tenantEcho() {
			return new TenantEcho();
		}
	}

	/** Answers the tenant of the registry that the filter routed the request to. */
	@RestController
	static class TenantEcho {
		@Autowired
		private IMultiTenantRegistries registries;

		@RequestMapping("/registry-tenant")
		public String tenant(HttpServletRequest request) {
			// The accessor is looked up for this request, so the id is that of the tenant the
			// filter chose for it.
			return registries.getRegistry(request, ITenantInfoAccessor.class).getTenantId();
		}
	}

	@LocalServerPort
	private int port;

	@BeforeClass
	public static void writeConfig() throws IOException {
		// Session attribute and API header are both set, and defaultTenantAllowed is false, so a
		// request carrying neither is refused.
		yamlFile = File.createTempFile("multitenant", ".yaml");
		Files.write(yamlFile.toPath(), String.join("\n",
				"enabled: true",
				"defaultTenantAllowed: false",
				"sessionAttributeName: tenant-id",
				"apiHeaderName: X-Tenant",
				"tenantInfos:",
				"  - tenantId: t1",
				"    tenantName: Tenant One",
				"  - tenantId: t2",
				"    tenantName: Tenant Two",
				"").getBytes(StandardCharsets.UTF_8));
		System.setProperty(MultiTenantFilter.PROPERTY_YAML_CONFIG_FILE, yamlFile.getAbsolutePath());
	}

	@AfterClass
	public static void dropConfig() {
		System.clearProperty(MultiTenantFilter.PROPERTY_YAML_CONFIG_FILE);
		yamlFile.delete();
	}

	/**
	 * What get keeps of one reply: status, body, Location header and the name=value part of
	 * Set-Cookie.
	 */
	private static class Answer {
		int status;
		String body;
		String location;
		String cookie;
	}

	private Answer get(String path, String cookie, String tenantHeader) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/mt" + path).openConnection();
		// Redirects are not followed, so a 302 and its Location stay visible.
		connection.setInstanceFollowRedirects(false);
		if (cookie != null)
			connection.setRequestProperty("Cookie", cookie);
		if (tenantHeader != null)
			connection.setRequestProperty("X-Tenant", tenantHeader);
		Answer answer = new Answer();
		answer.status = connection.getResponseCode();
		answer.location = connection.getHeaderField("Location");
		String setCookie = connection.getHeaderField("Set-Cookie");
		// Only the part before the first ';' is kept, which is the form a Cookie request header
		// takes.
		answer.cookie = setCookie != null ? setCookie.split(";")[0] : null;
		// Replies of 400 and up carry their body in the error stream, which may be null; body is
		// then null.
		try (InputStream in = answer.status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			answer.body = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : null;
		}
		return answer;
	}

	@Test
	public void inviteeSessionAndApiHeaderSelectTheTenant() throws IOException {
		// no tenant known yet: the filter refuses
		Answer anonymous = get("/tenant-name", null, null);
		assertEquals(403, anonymous.status);

		// entering as an invitee is not filtered, sets up the session and goes back to the context root
		Answer enter = get("/invitee-enter/t2", null, null);
		assertEquals(302, enter.status);
		assertTrue(enter.location, enter.location.endsWith("/mt"));
		assertNotNull(enter.cookie);

		// The session cookie alone now selects t2, whose name the auto-configured endpoint
		// returns.
		Answer name = get("/tenant-name", enter.cookie, null);
		assertEquals(200, name.status);
		assertEquals("Tenant Two", name.body);
		assertEquals("t2", get("/registry-tenant", enter.cookie, null).body);

		// the session wins over the header; without a session, the header selects the tenant
		assertEquals("t2", get("/registry-tenant", enter.cookie, "t1").body);
		// t1 is configured, so the header alone is accepted; t3 is not, and gets 403.
		Answer byHeader = get("/registry-tenant", null, "t1");
		assertEquals(200, byHeader.status);
		assertEquals("t1", byHeader.body);
		assertEquals(403, get("/registry-tenant", null, "t3").status);

		// an unknown invitee tenant is only logged
		Answer unknown = get("/invitee-enter/t3", null, null);
		// Still redirected, but the session holds no tenant, so the next request is refused.
		assertEquals(302, unknown.status);
		assertEquals(403, get("/tenant-name", unknown.cookie, null).status);

		// After forgetting, the old cookie no longer selects a tenant.
		Answer forget = get("/invitee-forget", enter.cookie, null);
		assertEquals(302, forget.status);
		assertEquals(403, get("/tenant-name", enter.cookie, null).status);
	}

	@Test
	public void apiHeaderAloneIdentifiesTheTenant() throws Exception {
		// One tenant, the API header and no session attribute name.
		File headerOnly = File.createTempFile("multitenant", ".yaml");
		Files.write(headerOnly.toPath(), String.join("\n",
				"enabled: true",
				"defaultTenantAllowed: false",
				"apiHeaderName: X-Tenant",
				"tenantInfos:",
				"  - tenantId: t1",
				"    tenantName: Tenant One",
				"").getBytes(StandardCharsets.UTF_8));
		MultiTenantFilter filter;
		// The property is switched only around the constructor and set back in finally. The Spring
		// context's config then stays on the shared file even if construction fails.
		System.setProperty(MultiTenantFilter.PROPERTY_YAML_CONFIG_FILE, headerOnly.getAbsolutePath());
		try {
			filter = new MultiTenantFilter(null);
		} finally {
			System.setProperty(MultiTenantFilter.PROPERTY_YAML_CONFIG_FILE, yamlFile.getAbsolutePath());
			headerOnly.delete();
		}
		// Built outside Spring, the filter gets its registries by reflection, from a fresh
		// accessor.
		ReflectionTestUtils.setField(filter, "multiTenantRegistries", new TenantApplication().multiTenantRegistries());

		MockHttpServletResponse refused = new MockHttpServletResponse();
		MockFilterChain notReached = new MockFilterChain();
		// Without the header no tenant is found, so the answer is 403 and the chain never receives
		// the request.
		filter.doFilter(new MockHttpServletRequest("GET", "/registry-tenant"), refused, notReached);
		assertEquals(403, refused.getStatus());
		assertNull(notReached.getRequest());

		MockHttpServletRequest byHeader = new MockHttpServletRequest("GET", "/registry-tenant");
		byHeader.addHeader("X-Tenant", "t1");
		MockFilterChain reached = new MockFilterChain();
		filter.doFilter(byHeader, new MockHttpServletResponse(), reached);
		// With X-Tenant t1, the filter passes the request on.
		assertNotNull(reached.getRequest());
	}
}
