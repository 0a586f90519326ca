/*
 * Builds Spring contexts from SampleConfiguration and checks the "localDataCollectorsRegistry"
 * bean through its request helper. The registry is expected to list only Sample, because Elsewhere
 * asks for another operating system, and to give Sample English info and a fully translated form.
 * Elsewhere gets a null form. The second test opens and closes two contexts in turn, and each must
 * list Sample.
 */
package com.hcl.test.rm.extension.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.rm.extension.registry.RMDataCollectorsRegistry.DataCollectorsHelper;
import com.hcl.test.rm.extension.sample.SampleConfiguration;
import com.hcl.test.rm.model.RMDataCollectorInfo;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class RMDataCollectorsRegistryTest {

	@Test
	public void lookupRegistersTheCollectorsOfThisSystemWithTheirInfoAndForm() throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SampleConfiguration.class)) {
			// All queries below go through the helper, not the registry itself.
			DataCollectorsHelper helper = context.getBean("localDataCollectorsRegistry", RMDataCollectorsRegistry.class)
					.getDataCollectorsRequestHelper();

			// "Elsewhere" declares another operating system
			assertEquals(Collections.singletonList("Sample"), helper.getDataCollectorIds());
			RMDataCollectorInfo info = helper.getDataCollectorInfos(Locale.ENGLISH).get(0);
			assertEquals("Samples", info.getTitlePlural());
			assertEquals("Add another sample", info.getAddAnotherCommand());
			// A collector that was not registered gets no form.
			assertNull(helper.getForm("Elsewhere", Locale.ENGLISH));

			// The form is serialized to JSON so its content can be checked as plain text.
			String form = new ObjectMapper().writeValueAsString(helper.getForm("Sample", Locale.ENGLISH));
			assertFalse(form, form.contains("!!!"));
			// Expected JSON fragments; fields of the HTTP parameters group show up under names
			// such as httpParameters[password].
			for (String text : new String[] { "\"title\":\"New sample\"", "\"action\":\"create\"", "\"submit\":\"Add\"",
					"\"submit\":\"Save\"", "\"label\":\"Collect from\"", "\"itemsUrl\":\"Sample/agents\"",
					"\"title\":\"Target host\"", "\"placeholder\":\"Host name or IP address\"",
					"\"label\":\"Requires credentials\"", "\"name\":\"httpParameters[password]\"" }) {
				assertTrue(text + " in " + form, form.contains(text));
			}
		}
	}

	@Test
	public void eachContextInTheSameJvmGetsTheRegistry() {
		// Each context is closed before the next one is opened in the same JVM.
		for (int i = 0; i < 2; ++i) {
			try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SampleConfiguration.class)) {
				assertEquals(Collections.singletonList("Sample"), context.getBean("localDataCollectorsRegistry", RMDataCollectorsRegistry.class)
						.getDataCollectorsRequestHelper().getDataCollectorIds());
			}
		}
	}
}
