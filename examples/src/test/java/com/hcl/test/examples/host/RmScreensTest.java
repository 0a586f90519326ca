/*
 * Starts one rm-service process for the whole class with RmServiceProcess, creates a Linux /proc
 * source through its REST calls, titles it, and points the hqsResourceMonitoring preference at the
 * service. Each test writes a schedule file if it needs one and calls open, which runs
 * HostLauncher in a separate JVM and returns the probe's text; some tests check the host's log
 * instead. rms, url and sourceId are static and set once, so a change one test makes to the
 * source, such as a counter selection, stays in place for the tests that follow it.
 */
package com.hcl.test.examples.host;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hcl.test.qs.rms.RmServiceProcess;
import com.hcl.test.testserver.TestServer;

/**
 * Opens the resource monitoring screens through the host example against the project's rm-service, started as its
 * users start it (java -jar rm-service/target/rm-service.jar on a free loopback port) with a Linux /proc source, and
 * reads what they show through the screen probe bundle; and the Resource Monitoring preference page against the test
 * server stand-in hosting that service. Needs a display: run under xvfb-run.
 */
public class RmScreensTest {
	/**
	 * Relative to the working directory; every file these tests write or read lives here.
	 */
	private static final File TARGET = new File("target");
	/**
	 * Overwritten by each open and read by tests that check the host's printed output.
	 */
	private static final File OUTPUT = new File(TARGET, "rm-ui-test-host.log");
	private static RmServiceProcess rms;
	private static URL url;
	private static String sourceId;
	private static File customization;

	@BeforeClass
	public static void startService() throws Exception {
		rms = new RmServiceProcess();
		url = rms.getUrl();
		// The service must answer 201 Created and name the new source in its Location header.
		HttpURLConnection created = rms.call("POST", "rm/LinuxProcFs/create", "{\"agentId\":\"service\"}");
		assertEquals(201, created.getResponseCode());
		sourceId = created.getHeaderField("Location").replaceAll(".*/", "");
		// The title This host is what the screens are expected to show for the source.
		assertEquals(200, rms.call("POST", "rm/source-title/" + sourceId + "?version=0", "This host").getResponseCode());
		customization = new File(TARGET, "rm-ui-test-customization.ini");
		Files.write(customization.toPath(),
				("com.hcl.test.hqs/hqsResourceMonitoring=" + url + "\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	@AfterClass
	public static void stopService() throws InterruptedException {
		// Runs once after all tests, so a single service serves every test.
		rms.close();
	}

	/** A schedule with monitoring on in sources mode, with the service's source or with none. */
	private static File schedule(boolean withSource) throws Exception {
		// The same file is rewritten on every call; the bytes are ASCII to match the XML
		// declaration.
		File schedule = new File(TARGET, "rm-ui-test-schedule.xmi");
		Files.write(schedule.toPath(), ("<?xml version=\"1.0\" encoding=\"ASCII\"?>\n"
				+ "<rmmodel:RMServiceOptions xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\""
				+ " xmlns:rmmodel=\"com.hcl.test.rm.service.models.rmmodel\" enableResourceMonitoring=\"true\">\n"
				+ (withSource ? "  <sources sourceId=\"" + sourceId + "\" title=\"This host\" dataCollectorTitle=\"Linux /proc\">"
						+ "<times duration=\"60\"/><times duration=\"5\"/></sources>\n" : "")
				+ "</rmmodel:RMServiceOptions>\n").getBytes(StandardCharsets.US_ASCII));
		return schedule;
	}

	@Test
	public void optionsPageShowsTheSourcesOfTheSchedule() throws Exception {
		// The screen name is followed by the schedule path it edits.
		String shown = open(customization, "rm-options", schedule(true).getPath());

		assertThat(shown, containsString("[x] Enable resource monitoring from the resource monitoring service\n"
				+ "[x] Monitor the following sources:\n[ ] Monitor the sources that have the following tags:\n"
				+ "Linux /proc | \n  This host | 5 seconds\n<Manage Sources...>\n"
				+ "<a>Open the resource monitoring service</a> to add sources or set their tags."));
	}

	@Test
	public void optionsPagePrintsWhatTheErrorCheckerReports() throws Exception {
		// A schedule with no source makes the error checker report warnings, which the host prints
		// to the log.
		open(customization, "rm-options", schedule(false).getPath());

		assertThat(String.join("\n", Files.readAllLines(OUTPUT.toPath())), containsString("Problems:\n"
				+ "  Warning: Listing the sources to monitor in the schedule is deprecated: select them by tags instead.\n"
				+ "  Warning: Resource monitoring is enabled but no source is selected."));
	}

	@Test
	public void requirementCandidatesAreTheSelectedCountersOfTheSources() throws Exception {
		// URL-encoded because it is passed as the query parameter below.
		String query = URLEncoder.encode("$name == \"HOST_MEMORY_USAGE\" / $name == \"MemFree\"", "UTF-8");
		// The counters are selected on the service before the host opens, so the screen lists only
		// them.
		assertEquals(200, rms.call("GET", "rm/source-query-observables/" + sourceId + "?andSelect=true&query=" + query, null)
				.getResponseCode());

		open(customization, "rm-requirements", schedule(true).getPath());

		// Each expected candidate line ends in this path plus Mean, Min or Max.
		String path = "Linux /proc/#|||#/Memory -- MemFree (bytes)/#|||#/";
		assertThat(String.join("\n", Files.readAllLines(OUTPUT.toPath())), containsString("Resource Monitoring\n"
				+ "  Linux /proc\n    This host\n"
				+ "      MemFree: Average of Memory -- MemFree (bytes) for the run, LESS_THAN_OR_EQUAL_TO (" + path + "Mean)\n"
				+ "      MemFree: Minimum of Memory -- MemFree (bytes) for the run, LESS_THAN_OR_EQUAL_TO (" + path + "Min)\n"
				+ "      MemFree: Maximum of Memory -- MemFree (bytes) for the run, LESS_THAN_OR_EQUAL_TO (" + path + "Max)\n"));
	}

	@Test
	public void wizardListsTheSourcesOfTheService() throws Exception {
		// A path for a new schedule; the test does not create the file.
		String shown = open(customization, "rm-sources", new File(TARGET, "rm-ui-test-new-schedule.xmi").getPath());

		assertThat(shown, containsString("Select the sources to monitor while the schedule runs."));
		assertThat(shown, containsString("[ ] Linux /proc\n  [ ] This host\n"));
	}

	@Test
	public void preferencePageConnectsToTheTestServerHostingTheServiceAndListsItsProjects() throws Exception {
		// The project named first, Demo, is the one the page is expected to show as selected.
		TestServer server = new TestServer(0).addProject("p1", "Demo", null).addProject("p2", "Other", null)
				.hostResourceMonitoring(url + "rm").start();
		try {
			String standIn = "http://localhost:" + server.getPort() + "/";
			// A separate file, so the class-level customization still points at the service for
			// the other tests.
			File testServer = new File(TARGET, "rm-ui-test-server-customization.ini");
			Files.write(testServer.toPath(),
					("com.hcl.test.hqs/hqsResourceMonitoring=" + standIn + "\n").getBytes(StandardCharsets.ISO_8859_1));

			String shown = open(testServer, "preferences", "com.hcl.test.qs.RMPreferencesPage");

			// The combo line shows the selected project, then all its items in brackets.
			assertThat(shown, containsString("Resource Monitoring\n[ ] Use the server of the main preference page\ntext: " + standIn
					+ "\ntext: The server is available.\n<Test Connection>\nProject:\ncombo: Demo [Demo, Other]\n"));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop();
		}
	}

	/** Runs the host on the screen with these preference defaults and returns what the probe saw. */
	private static String open(File customization, String... screen) throws Exception {
		// Deleted first so that text from an earlier run cannot pass; if the probe writes nothing,
		// reading it throws.
		File shown = new File(TARGET, "rm-ui-test-shown.txt");
		shown.delete();
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", new File(TARGET, "classes") + File.pathSeparator + new File(TARGET, "lib/org.eclipse.osgi.jar"),
				"-Dhost.bundles=" + new File(TARGET, "test-classes"), "-Dhost.area=" + new File(TARGET, "ui-test-host"),
				"-Dprobe.out=" + shown, "-Dprobe.wait=3000",
				HostLauncher.class.getName(), "-pluginCustomization", customization.getPath()));
		command.addAll(Arrays.asList(screen));
		// probe.finish is not set, so the probe closes the screen as cancelled; probe.wait gives
		// it 3000 ms before reading.
		Process host = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(OUTPUT).start();
		boolean ended = host.waitFor(3, TimeUnit.MINUTES);
		if (!ended) {
			host.destroyForcibly();
		}
		// The && skips exitValue when the three-minute wait ran out, since it would throw on a
		// process that did not end.
		assertTrue("the host ended: " + Files.readAllLines(OUTPUT.toPath()), ended && host.exitValue() == 0);
		return String.join("\n", Files.readAllLines(shown.toPath()));
	}
}
