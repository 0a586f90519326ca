/*
 * Checks how WebUIStepData caches what a run wrote for a step. The event() helper writes a PNG
 * snapshot and a hierarchy JSON into the test's temporary folder, then builds a verdict event
 * whose text names both paths and a score. writeData reads that text and fills the step's cache,
 * which getEventData, getSnapshotFile and getHierarchyFile then expose.
 * TestStepReplacement.replaceTestStep takes that cache and rewrites an image step from it. Each
 * test uses its own step id (s1, s2, s3), so their cache entries stay apart.
 */
package com.hcl.test.rtw.webgui.playback.editor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.hyades.models.common.testprofile.TPFVerdictEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hcl.test.rtw.webgui.playback.editor.TestStepReplacement;
import com.ibm.rational.test.lt.core.moeb.utils.TypeImageUtils;
import com.ibm.rational.test.lt.models.behavior.moeb.grammar.util.GrammarUtils;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestParameter;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;
import com.ibm.rational.test.rtw.webgui.playback.ui.PlatformSupport;

/**
 * The step-data cache: what a run wrote for a step, kept in the plug-in's metadata area and used
 * to update the step.
 */
public class WebUIStepDataTest {

	/**
	 * A new folder is made for each test and deleted after it. Because newFile fails on a name
	 * that already exists, event() can be called only once per test.
	 */
	@Rule
	public TemporaryFolder run = new TemporaryFolder();

	/**
	 * PlatformSupport.start returns at once if the plug-in already has a default instance, so
	 * every test class can call it and the framework still starts once per JVM.
	 */
	@BeforeClass
	public static void startPlatform() throws Exception {
		PlatformSupport.start();
	}

	/** An event as the playback writes it, with a 40x30 snapshot and the target at 10,5 20x10. */
	private TPFVerdictEvent event(String score) throws Exception {
		// 40 by 30 pixels at 24 bits, with a direct palette whose masks pick the red, green and
		// blue bytes; test 3 expects this width back as the step's snapshot width.
		ImageData image = new ImageData(40, 30, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image };
		File snapshot = new File(run.getRoot(), "shot.png");
		loader.save(snapshot.getPath(), SWT.IMAGE_PNG);
		File hierarchy = run.newFile("hierarchy.json");
		// elementPath holds JSON as an escaped string, so getElementPath must return the unescaped
		// {"id":"ok"}. The geometry's 20 by 10 size is what test 3 expects for the cut-out image.
		Files.write(hierarchy.toPath(), ("{\"elementPath\":\"{\\\"id\\\":\\\"ok\\\"}\","
				+ "\"geometry\":{\"x\":10,\"y\":5,\"width\":20,\"height\":10}}").getBytes(StandardCharsets.UTF_8));
		// The score goes in as a bare JSON number, but the first test reads it back as the string
		// "87".
		return new TPFVerdictEvent("Click OK", "com.example.step", "s1", "{\"snapshot\":\"" + snapshot.getPath()
				+ "\",\"hierarchy\":\"" + hierarchy.getPath() + "\",\"imageCorrelationScore\":" + score + "}");
	}

	@Test
	public void keepsWhatTheRunWroteForTheStep() throws Exception {
		WebUIStepData data = new WebUIStepData("P" + File.separator + "T" + File.separator + "s1");
		// A fresh entry has no event data until writeData succeeds.
		assertNull(data.getEventData());

		assertTrue(data.writeData(event("87")));
		assertTrue(data.getSnapshotFile().length() > 0);
		assertEquals("87", data.getEventData().getImageCorrelationScore());
		assertEquals("{\"id\":\"ok\"}", WebUIPageAnnotationUtil.getElementPath(data.getHierarchyFile().getPath()));
		assertEquals(20, WebUIPageAnnotationUtil.getElementGeometry(data.getHierarchyFile().getPath()).getWidth());
	}

	@Test
	public void writesNothingWithoutPageData() {
		WebUIStepData data = new WebUIStepData("P" + File.separator + "T" + File.separator + "s2");
		// The first event names only a snapshot path that does not exist, and the second has no
		// text. Both must return false and leave neither event data nor a hierarchy file behind.
		assertFalse(data.writeData(new TPFVerdictEvent("Click", "t", "s2", "{\"snapshot\":\"/nowhere.png\"}")));
		assertFalse(data.writeData(new TPFVerdictEvent("Click", "t", "s2", null)));
		assertNull(data.getEventData());
		assertFalse(data.getHierarchyFile().exists());
	}

	@Test
	public void imageStepGetsACandidateCutFromTheSnapshot() throws Exception {
		WebUIStepData data = new WebUIStepData("P" + File.separator + "T" + File.separator + "s3");
		data.writeData(event("60"));
		TestStep step = new TestStep("s3");
		// The step starts with one image-type parameter whose value is "a0".
		step.getParameters().add(new TestParameter(GrammarUtils.IMAGE_TYPE, "a0"));

		TestStepReplacement.replaceTestStep(step, data);

		assertEquals(40, step.getSnapshot().width);
		// After replacement, the decoded image value lists two annotation ids, the one it had plus
		// the candidate taken from the snapshot.
		assertEquals(2, TypeImageUtils.decode((String) step.getParameters().get(0).getVal()).annotation_ids.size());
		// The first annotation's image measures 20 by 10, the size of the target region given in
		// hierarchy.json.
		assertEquals(20, step.getAnnotations().get(0).getImageData().width);
		assertEquals(10, step.getAnnotations().get(0).getImageData().height);
	}
}
