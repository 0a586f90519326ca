/*
 * Runs the resource monitoring options checker through the schedule editor and compares its
 * warning and error lists, in order, after checkErrors. JUnit builds a new instance per test, so
 * each test gets fresh options, a fresh checker and a new editor with the checker registered under
 * the options class name. PluginFixture starts the plug-in, and no resource monitoring service is
 * set in the preferences.
 */
package com.hcl.test.rm.service.ui.internal;

import static org.junit.Assert.assertEquals;

import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode;
import com.hcl.test.rm.service.models.rmmodel.RmmodelFactory;
import com.hcl.test.rm.service.ui.PluginFixture;
import com.ibm.rational.test.common.schedule.CommonSchedule;
import com.ibm.rational.test.common.schedule.editor.AbstractScheduleEditor;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The schedule editor checks the resource monitoring options with no resource monitoring service
 * set in the preferences.
 */
public class RMSOptionsErrorCheckerTest {
	@ClassRule
	public static final PluginFixture PLUGIN = new PluginFixture();

	/**
	 * Added to the schedule in openEditor; tests change it afterwards, and checkErrors reads its
	 * current state.
	 */
	private final RMServiceOptions options = RmmodelFactory.eINSTANCE.createRMServiceOptions();
	private final RMSOptionsErrorChecker checker = new RMSOptionsErrorChecker();
	private AbstractScheduleEditor editor;

	@Before
	public void openEditor() {
		CommonSchedule schedule = new CommonSchedule(new ResourceImpl());
		schedule.addOptions(options);
		editor = new AbstractScheduleEditor(schedule) {
		};
		editor.addErrorChecker(RMServiceOptions.class.getName(), checker);
	}

	@Test
	public void disabledMonitoringIsNotChecked() {
		// Fresh options have monitoring disabled, so both lists stay empty.
		editor.checkErrors();
		assertEquals(Collections.emptyList(), checker.getWarnings());
		assertEquals(Collections.emptyList(), checker.getErrors());
	}

	@Test
	public void tagsModeWarnsOfTheMissingServiceAndTags() {
		options.setEnableResourceMonitoring(true);
		options.setSelectionMode(RMSourceSelectionMode.LIST_OF_TAGS);
		options.setTags(RmmodelFactory.eINSTANCE.createRMTags());
		editor.checkErrors();
		// Two warnings, in this order: the unset service preference first, then the empty tag
		// list; in tags mode neither is an error.
		assertEquals(Arrays.asList(Messages.RMSOptionsErrorChecker_RMS_Prefs_Unset_Error_Message,
				Messages.RMSOptionsErrorChecker_RMS_No_Tags_Defined), checker.getWarnings());
		assertEquals(Collections.emptyList(), checker.getErrors());

		options.getTags().getTags().add("web");
		// A second check rebuilds the lists rather than adding to them, so the no-tags warning is
		// gone once a tag exists.
		editor.checkErrors();
		assertEquals(Arrays.asList(Messages.RMSOptionsErrorChecker_RMS_Prefs_Unset_Error_Message),
				checker.getWarnings());
	}

	@Test
	public void sourcesModeIsDeprecatedAndNeedsTheService() {
		// The selection mode is left unset, and the expected deprecation warning shows that unset
		// means the sources mode.
		options.setEnableResourceMonitoring(true);
		editor.checkErrors();
		assertEquals(Arrays.asList(Messages.RMSOptionsErrorChecker_RMS_Sources_References_Deprecated),
				checker.getWarnings());
		// In sources mode the unset service preference is an error, not a warning.
		assertEquals(Arrays.asList(Messages.RMSOptionsErrorChecker_RMS_Prefs_Unset_Error_Message),
				checker.getErrors());
	}
}
