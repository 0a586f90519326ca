/*
 * Starts a Spring Boot context without a web server, from an empty configuration with
 * auto-configuration on. It takes the registry bean named localDataCollectorsRegistry and checks
 * the collector ids it offers, their infos and the English form of each. Every check serializes an
 * object with Jackson and searches the JSON for fragments. The WMI form is built directly with
 * FormModelHelper, outside the context.
 */
package com.hcl.test.rm.collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry.DataCollectorsHelper;
import com.hcl.test.rm.extension.tools.FormModelHelper;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.wmiperfmon.WMIPerfMonParameters;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

/**
 * The collectors join a Spring Boot program through their auto-configurations, with their texts and forms.
 */
public class DataCollectorsAutoConfigurationTest {

	/**
	 * Has no beans of its own: every bean comes from the auto-configurations found on the class
	 * path.
	 */
	@Configuration
	@EnableAutoConfiguration
	static class Program {
	}

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Fails with the whole JSON in the message when it holds "!!!" or lacks any given fragment.
	 */
	private static String checkedForm(Object form, String... texts) throws Exception {
		String json = mapper.writeValueAsString(form);
		assertFalse(json, json.contains("!!!"));
		for (String text : texts) {
			assertTrue(text + " in " + json, json.contains(text));
		}
		return json;
	}

	@Test
	public void programOffersTheCollectorsOfItsSystemWithTheirForms() throws Exception {
		// The try block closes the context, and with it its beans, at the end.
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Program.class).web(false).run()) {
			DataCollectorsHelper helper = context.getBean("localDataCollectorsRegistry", RMDataCollectorsRegistry.class)
					.getDataCollectorsRequestHelper();
			// the Windows performance counters are not offered on Linux
			assertEquals(Arrays.asList("ApacheHttpd", "LinuxProcFs", "NGINX"), helper.getDataCollectorIds());
			// Infos are checked only for the absence of "!!!".
			for (RMDataCollectorInfo info : helper.getDataCollectorInfos(Locale.ENGLISH)) {
				checkedForm(info);
			}

			checkedForm(helper.getForm("ApacheHttpd", Locale.ENGLISH), "\"title\":\"New Apache httpd source\"",
					"\"title\":\"Server status path\"", "\"defaultValue\":\"/server-status\"", "\"placeholder\":\"Port\"");
			checkedForm(helper.getForm("NGINX", Locale.ENGLISH), "\"label\":\"NGINX Plus\"", "\"defaultValue\":\"/basic_status\"",
					"\"defaultValue\":\"/api\"", "\"title\":\"API path\"");
			checkedForm(helper.getForm("LinuxProcFs", Locale.ENGLISH), "\"title\":\"Edit the Linux /proc source\"",
					"\"itemsUrl\":\"LinuxProcFs/agents\"");
		}
		// Built from the parameters class with its title keys after the context is closed, so it
		// needs no registry.
		checkedForm(FormModelHelper.getForm(WMIPerfMonParameters.class, "WMIPerfMon", "CREATION_TITLE", "EDITION_TITLE", Locale.ENGLISH),
				"\"label\":\"Remote host (else this host)\"", "\"name\":\"password\"", "\"type\":\"password\"");
	}
}
