/*
 * Builds resource monitoring options in tags mode with one source and checks two things. The first
 * test saves them as XMI to a byte array, loads them into a separate resource set and checks every
 * value. The second checks that EcoreUtil.copy gives the copy its own tags.
 */
package com.hcl.test.rm.service.models.rmmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rational.test.common.models.behavior.CBTimeUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Test;

public class RmmodelPersistenceTest {

	/**
	 * The tag "db,primary" checks that a tag containing a comma is kept whole. The tag polling
	 * interval is 2 minutes, 120000 ms. The source's timeout 60 and polling 5 are left in their
	 * default unit, which the assertions expect to be seconds: 60000 and 5000 ms.
	 */
	private static RMServiceOptions tagOptions() {
		RMServiceOptions options = RmmodelFactory.eINSTANCE.createRMServiceOptions();
		options.setEnableResourceMonitoring(true);
		options.setSelectionMode(RMSourceSelectionMode.LIST_OF_TAGS);
		RMTags tags = RmmodelFactory.eINSTANCE.createRMTags();
		tags.getTags().addAll(Arrays.asList("web", "db,primary"));
		tags.getPollingInterval().setUnit(CBTimeUnit.MINUTES);
		tags.getPollingInterval().setDuration(2);
		options.setTags(tags);
		RMSource source = RmmodelFactory.eINSTANCE.createRMSource();
		source.setSourceId("s1");
		source.setTitle("host1");
		source.setDataCollectorTitle("Apache");
		source.getTimeout().setDuration(60);
		source.getPollingInterval().setDuration(5);
		options.getSources().add(source);
		return options;
	}

	/**
	 * The XMI factory is registered on this resource set only, under the "xmi" extension, so no
	 * global registry is needed.
	 */
	private static ResourceSet resourceSet() {
		ResourceSet set = new ResourceSetImpl();
		set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
		return set;
	}

	@Test
	public void optionsWithTagsAreSavedAndLoaded() throws Exception {
		// The URI only picks the factory by its extension; the content goes to a stream, not to a
		// file.
		Resource saved = resourceSet().createResource(URI.createURI("schedule.xmi"));
		saved.getContents().add(tagOptions());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		saved.save(out, Collections.emptyMap());

		// A separate resource set, so the loaded objects share nothing with the saved ones.
		Resource loaded = resourceSet().createResource(URI.createURI("schedule.xmi"));
		loaded.load(new ByteArrayInputStream(out.toByteArray()), Collections.emptyMap());
		RMServiceOptions options = (RMServiceOptions) loaded.getContents().get(0);
		assertTrue(options.isEnableResourceMonitoring());
		// Never set in tagOptions, so this true is the default, and it survives the round trip.
		assertTrue(options.isIgnoreInvalidResources());
		assertEquals(RMSourceSelectionMode.LIST_OF_TAGS, options.getSelectionMode());
		assertEquals(Arrays.asList("web", "db,primary"), options.getTags().getTags());
		assertEquals(120000L, options.getTags().getPollingInterval().getTimeInMilliseconds());
		RMSource source = options.getSources().get(0);
		assertEquals("s1", source.getSourceId());
		assertEquals("Apache", source.getDataCollectorTitle());
		assertEquals(60000L, source.getTimeout().getTimeInMilliseconds());
		assertEquals(5000L, source.getPollingInterval().getTimeInMilliseconds());
	}

	@Test
	public void copiedOptionsKeepTheirTags() {
		RMServiceOptions options = tagOptions();
		RMServiceOptions copy = EcoreUtil.copy(options);
		// The copy has its own tags object, not the original's.
		assertNotSame(options.getTags(), copy.getTags());
		assertEquals(Arrays.asList("web", "db,primary"), copy.getTags().getTags());
		assertEquals(2L, copy.getTags().getPollingInterval().getDuration());
		copy.getTags().getTags().remove("web");
		assertFalse(copy.getTags().getTags().contains("web"));
		// Removing a tag from the copy leaves the original with both tags.
		assertEquals(2, options.getTags().getTags().size());
	}
}
