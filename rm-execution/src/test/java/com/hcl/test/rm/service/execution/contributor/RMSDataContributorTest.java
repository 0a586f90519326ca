/*
 * Tests RMSDataContributor on a schedule whose resource monitoring selects sources by tag and has
 * no service configured. One Equinox framework and one Activator are started before all tests and
 * stopped after them. Each test gets a fresh schedule and a contributor that writes into an
 * in-memory stats session and appends popup messages to a list. Tests then read both the session
 * properties and the "rms_metadata" store. The label override system property is cleared after
 * every test so that it cannot carry over to the next one.
 */
package com.hcl.test.rm.service.execution.contributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hcl.test.rm.service.execution.Activator;
import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode;
import com.hcl.test.rm.service.models.rmmodel.RMTags;
import com.hcl.test.rm.service.models.rmmodel.RmmodelFactory;
import com.ibm.rational.test.common.schedule.CommonSchedule;
import com.ibm.rational.test.lt.execution.stats.core.session.ILiveStatsData;
import com.ibm.rational.test.lt.execution.stats.core.session.MemoryStatsSession;
import com.ibm.rational.test.lt.execution.stats.store.value.Value;
import com.ibm.rpa.internal.core.IStatsOutput;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * A schedule run's resource monitoring with no resource monitoring service set in the preferences.
 * The plug-in's activator is started as the framework would, in a bare OSGi framework whose system
 * bundle stands for the plug-in's bundle.
 */
public class RMSDataContributorTest {
	/**
	 * The last test sets this system property to override the tags; clearOverride removes it after
	 * each test.
	 */
	private static final String OVERRIDE_LABELS = "com.hcl.test.rm.service.execution.overrideRMLabels";

	private static Framework framework;
	private static Activator activator;

	private final MemoryStatsSession output = new MemoryStatsSession();
	private final List<String> popups = new ArrayList<>();
	private final RMServiceOptions options = RmmodelFactory.eINSTANCE.createRMServiceOptions();
	private CommonSchedule schedule;

	@BeforeClass
	public static void startPlugin() throws Exception {
		Map<String, String> config = new HashMap<>();
		// Each run gets its own new temporary directory as framework storage.
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		framework = new EquinoxFactory().newFramework(config);
		framework.start();
		activator = new Activator();
		// The Activator is static and shared: the last test reads the expected popup text from its
		// resource bundle.
		activator.start(framework.getBundleContext());
	}

	@AfterClass
	public static void stopPlugin() throws Exception {
		activator.stop(framework.getBundleContext());
		framework.stop();
		// Waits up to 10 seconds for the framework to finish stopping.
		framework.waitForStop(10000);
	}

	@Before
	public void createSchedule() {
		// A fresh resource per test keeps schedules apart; options is an instance field, so JUnit
		// also gives each test new options.
		schedule = new CommonSchedule(new ResourceImpl());
		options.setEnableResourceMonitoring(true);
		options.setSelectionMode(RMSourceSelectionMode.LIST_OF_TAGS);
		RMTags tags = RmmodelFactory.eINSTANCE.createRMTags();
		// The tag set starts empty, which tagsModeNeedsTags relies on to see the contributor
		// disabled at first.
		options.setTags(tags);
		schedule.addOptions(options);
	}

	@After
	public void clearOverride() {
		System.clearProperty(OVERRIDE_LABELS);
	}

	/**
	 * Every popup's message text is appended to popups; the cloud test builds its own contributor
	 * with a different output and true as the fifth argument.
	 */
	private RMSDataContributor contributor() {
		return new RMSDataContributor(schedule, output, false, null, false, (warning, message) -> popups.add(message),
				null);
	}

	/**
	 * Flattens the metadata store to counter name and first value as a string; get() throws if a
	 * counter holds no value.
	 */
	private Map<String, String> metadata() {
		return output.getStores().get("rms_metadata").getObservations().entrySet().stream().collect(Collectors
				.toMap(Map.Entry::getKey, e -> e.getValue().values().stream().map(Value::toString).findFirst().get()));
	}

	@Test
	public void tagsModeNeedsTags() {
		// In LIST_OF_TAGS mode with no tag the contributor is disabled; after one tag is added, a
		// new contributor is enabled and publishes the list as "rmTags".
		assertFalse(contributor().isEnabled());
		options.getTags().getTags().add("web");
		assertTrue(contributor().isEnabled());
		assertEquals(Arrays.asList("web"), output.getStatsSessionProperties().get("rmTags"));
	}

	@Test
	public void launchWithoutServiceRecordsItInTheMetadata() {
		options.getTags().getTags().addAll(Arrays.asList("web", "db"));
		RMSDataContributor contributor = contributor();
		// The metadata is read after stop, which is expected to have closed the store.
		contributor.launch();
		contributor.stop();
		Map<String, String> metadata = metadata();
		assertEquals("true", metadata.get("ResourceMonitoringMetadata/RMS_ENABLED"));
		assertEquals("true", metadata.get("ResourceMonitoringMetadata/RMS_SERVICE_NOT_SET"));
		// Tags are joined with ", " in insertion order: ["web", "db"] gives "web, db".
		assertEquals("web, db", metadata.get("ResourceMonitoringMetadata/RMS_LIST_OF_TAGS"));
		assertTrue(output.getStores().get("rms_metadata").isClosed());
		assertEquals(0, popups.size());
	}

	@Test
	public void cloudLaunchWithoutSessionDataLaunches() {
		options.getTags().getTags().add("web");
		// An output whose session data is null; launch and stop must still complete without any
		// popup.
		IStatsOutput cloudOutput = new IStatsOutput() {
			@Override
			public ILiveStatsData getStatsSessionData() {
				return null;
			}

			@Override
			public void setStatsSessionProperty(String name, Object value) {
			}
		};
		RMSDataContributor contributor = new RMSDataContributor(schedule, cloudOutput, false, null, true,
				(warning, message) -> popups.add(message), null);
		assertTrue(contributor.isEnabled());
		contributor.launch();
		contributor.stop();
		assertEquals(0, popups.size());
	}

	@Test
	public void overriddenTagsEnableMonitoringAndShowTheMissingService() {
		options.setEnableResourceMonitoring(false);
		options.setIgnoreInvalidResources(false);
		// Monitoring is off in the options, yet the override alone enables it; "db, a,,b, db" is
		// expected to give db once and "a,b".
		System.setProperty(OVERRIDE_LABELS, "db, a,,b, db");
		RMSDataContributor contributor = contributor();
		assertTrue(contributor.isEnabled());
		assertEquals(Arrays.asList("db", "a,b"), output.getStatsSessionProperties().get("rmTags"));
		contributor.launch();
		contributor.stop();
		// The overridden tags are recorded joined with ", ": ["db", "a,b"] gives "db, a,b".
		assertEquals("db, a,b", metadata().get("ResourceMonitoringMetadata/RMS_LIST_OF_TAGS_OVERRIDDEN"));
		// With invalid resources not ignored, exactly one popup is expected, and it is the
		// missing-service warning text.
		assertEquals(Arrays.asList(activator.getTranslatableResourceBundle()
				.getString("RMSE0002W_RESOURCE_MONITORING_SERVICE_MISSING")), popups);
	}
}
