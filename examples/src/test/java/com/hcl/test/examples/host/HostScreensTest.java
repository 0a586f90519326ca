/*
 * Runs the host example in a separate JVM through HostLauncher and checks what a screen showed,
 * using the text file the screen probe writes and the host's combined output log. Before each test
 * a fresh TestServer with project p1 named Demo is started, and the customization file is pointed
 * at it through the hqsServer preference. Some tests then replace that file with customize before
 * calling open. The tests share files under target with open: the customization file, the probe
 * text, and the log held in the output field, which they read after open returns.
 */
package com.hcl.test.examples.host;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hcl.test.stubs.devicecloud.DeviceCloudStandIn;
import com.hcl.test.testserver.TestServer;

/**
 * Opens the test server plug-in's screens through the host example, against the test server stand-in, and the web
 * UI playback plug-in's preference page and test editor screen, and reads what they show through the screen probe bundle (src/test/resources is that bundle). Needs a display: run under
 * xvfb-run.
 */
public class HostScreensTest {

	/**
	 * Relative to the working directory; every file the tests write or read, including the host's
	 * area ui-test-host, lives here.
	 */
	private final File target = new File("target");
	private TestServer server;
	/**
	 * Written by startServer for each test and overwritten by customize, so it holds only the
	 * defaults of the latest write.
	 */
	private File customization;

	@Before
	public void startServer() throws IOException {
		// Project id p1 shows up in the published result location and its name Demo in the project
		// combos.
		server = new TestServer(0).addProject("p1", "Demo", null).start();
		customization = new File(target, "ui-test-customization.ini");
		// One bundle/key=value line, encoded as ISO-8859-1 as Java properties files are read.
		Files.write(customization.toPath(),
				("com.hcl.test.hqs/hqsServer=" + url() + "\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	@After
	public void stopServer() {
		// Stopped after every test, so each test's URL comes from its own server's getPort().
		server.stop();
	}

	private String url() {
		// The trailing slash matters: the publish test appends rest/projects/... directly to this
		// value.
		return "http://localhost:" + server.getPort() + "/";
	}

	@Test
	public void preferencePagesShowTheServerOfThePreferencesAndItsProjects() throws Exception {
		// finish is false, so the probe closes the dialog as cancelled and nothing on these pages
		// is applied.
		String shown = open(false, "preferences", "com.hcl.test.qs.HQSPreferencesPage");

		// Cutting out one page keeps an assertion from matching text that another preference page
		// shows.
		String main = page(shown, "Test Server");
		assertThat(main, containsString("Server URL:\ntext: " + url()));
		assertThat(main, containsString("<Test Connection>"));
		String results = page(shown, "Results");
		// The check box and its text field are dumped in layout order, hence the newline between
		// them.
		assertThat(results, containsString("[x] Use the server of the main preference page\ntext: " + url()));
		assertThat(results, containsString("The server is available."));
		assertThat(results, containsString("combo: Never"));
		assertThat(results, containsString("combo: Demo"));
		assertThat(results, containsString("[x] Functional Test Report\n[x] Statistics Report\n[x] Test Log"));
		String monitoring = page(shown, "Resource Monitoring");
		assertThat(monitoring, containsString("[x] Use the server of the main preference page\ntext: " + url()));
		assertThat(monitoring, containsString("The resource monitoring service is not available"));
		assertThat(page(shown, "Usage Metrics"), containsString("Usage metrics are not available in this product."));
	}

	@Test
	public void publishWizardPublishesTheResultAndItsTestLogToTheChosenProject() throws Exception {
		// finish is true, so the probe presses the default button (Finish) and the wizard really
		// publishes; the third argument becomes the result name.
		String shown = open(true, "publish", "UI test result");

		assertThat(shown, containsString("Server:\ncombo: " + url()));
		assertThat(shown, containsString("Project:\ncombo: Demo"));
		assertThat(shown, containsString("Result name:\ntext: UI test result"));
		assertThat(shown, containsString("[x] Test Log"));
		// Reads the host log that open stored in output; substring(11) drops the 11 characters of
		// "Published: ", and get() throws if no such line was logged.
		String location = lines(output).stream().filter(l -> l.startsWith("Published: ")).findFirst().get().substring(11);
		assertThat(location, containsString(url() + "rest/projects/p1/results/"));
		// Keeps the segment after /results/ and drops an optional trailing slash, e.g.
		// .../results/r7/ gives r7.
		String resultId = location.replaceAll(".*/results/([^/]+)/?$", "$1");
		// The server keeps the published report as zip bytes; its first entry must be index.html
		// and must contain the test log text.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.getReportContent(resultId, 0)))) {
			assertEquals("index.html", zip.getNextEntry().getName());
			assertThat(new String(zip.readAllBytes(), StandardCharsets.UTF_8), containsString("Test log"));
		}
	}

	@Test
	public void webUiPlaybackPreferencePageShowsItsTabsAndClosesOnceTheCloudCredentialIsValid() throws Exception {
		// The key, user and token given here are the ones the preferences below must present;
		// start() returns the port that host is built from.
		DeviceCloudStandIn cloud = new DeviceCloudStandIn(0, "key", "user", "token");
		String host = "http://127.0.0.1:" + cloud.start();
		try {
			// Replacing the file also drops the hqsServer default written in startServer.
			customize("pcloudy.selected=true", "pcloudy.host=" + host, "pcloudy.username=user", "pcloudy.apikey=key");
			// Apply and Close: the page closes only when the stand-in accepts the pCloudy credential
			String shown = page(open(true, "preferences", "com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreference"),
					"Web UI Playback");

			// The probe writes a "-- " line as it selects each tab, so these checks prove every
			// tab was visited.
			assertThat(shown, containsString("-- Report\n"));
			assertThat(shown, containsString("[x] For all steps\n"));
			assertThat(shown, containsString("-- Desktop\n"));
			assertThat(shown, containsString("-- Device\n"));
			// The API key is not part of the expected text: only the check box, host and user name
			// lines are compared.
			assertThat(shown, containsString("-- Device Cloud\n[x] pCloudy host:\ntext: " + host + "\nUser name:\ntext: user\n"));
			assertThat(shown, containsString("-- Browser\n"));
		} finally {
			cloud.stop();
		}
	}

	@Test
	public void browsersOfferedAreTheDevicesOfTheCloudOfThePreferences() throws Exception {
		DeviceCloudStandIn cloud = new DeviceCloudStandIn(0, "key", "user", "token");
		String host = "http://127.0.0.1:" + cloud.start();
		// the Perfecto credential as an earlier page saved it, in place of what earlier tests saved
		File saved = new File(target, "ui-test-host/workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings/"
				+ "com.ibm.rational.test.rtw.webgui.playback.ui.prefs");
		try {
			// The workspace may not exist yet when this test runs before any other host run.
			saved.getParentFile().mkdirs();
			Files.write(saved.toPath(), ("perfecto.selected=true\nperfecto.host=" + host + "\nperfecto.securitytoken=token\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			// Apply and Close moves the token to secure storage
			customize();
			open(true, "preferences", "com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreference");
			// List.toString of the file's lines; after Apply and Close no line may still carry the
			// token key.
			assertThat(lines(saved).toString(), not(containsString("securitytoken")));
			// This screen prints its result to the log, so the log, not the probe text, is
			// checked.
			open(false, "browsers");

			assertThat(String.join("\n", lines(output)), containsString(
					"  Chrome (Perfecto : Pixel 7 14(A1001)): Chrome (Perfecto : Pixel 7 14(A1001)), Ok\n"
					+ "  Safari (Perfecto : iPhone 14 17.2(I2002)): Safari (Perfecto : iPhone 14 17.2(I2002)), Ok\n"));
		} finally {
			// Deleted so that later host runs in the same workspace do not start from this token.
			saved.delete();
			cloud.stop();
		}
	}

	@Test
	public void runEndUpdatesTheOpenWebUiTestFromThePageDataOfTheRun() throws Exception {
		// Only the update mode default is set; the hqsServer line is dropped.
		customize("webui.update.mode=true");
		String shown = open(false, "webui-test");

		assertThat(shown, containsString("<Update Test Step>"));
		// The log reports each step's element, page size and properties once the run has ended.
		assertThat(String.join("\n", lines(output)), containsString("After the run:\n  s1: element {\"id\":\"login\"}, page 320x200, "
				+ "properties {}\n  s2: element {\"id\":\"user\"}, page 320x200, properties {}\n"));
	}

	/**
	 * Preference defaults of the web UI playback plug-in, in place of the test server's (whose pages ask to check
	 * the server on Apply and Close).
	 */
	private void customize(String... preferences) throws IOException {
		// Each preference becomes one line under the web UI playback bundle; an empty argument
		// list yields an empty file.
		StringBuilder lines = new StringBuilder();
		for (String preference : preferences) {
			lines.append("com.ibm.rational.test.rtw.webgui.playback.ui/").append(preference).append('\n');
		}
		// Files.write truncates, so earlier defaults in the file are lost.
		Files.write(customization.toPath(), lines.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Set by open on every call and read by tests afterwards; null until the first open.
	 */
	private File output;

	/** Runs the host on the screen and returns what the probe saw. */
	private String open(boolean finish, String... screen) throws Exception {
		// Deleted first so that text left by an earlier run cannot pass; if the probe writes
		// nothing, reading it throws NoSuchFileException.
		File shown = new File(target, "ui-test-shown.txt");
		output = new File(target, "ui-test-host.log");
		shown.delete();
		// The JVM of java.home runs HostLauncher. host.bundles points at test-classes, where the
		// probe bundle lives, and probe.out and probe.finish are read by the probe.
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", new File(target, "classes") + File.pathSeparator + new File(target, "lib/org.eclipse.osgi.jar"),
				"-Dhost.bundles=" + new File(target, "test-classes"),
				"-Dhost.area=" + new File(target, "ui-test-host"),
				"-Dprobe.out=" + shown, "-Dprobe.finish=" + finish,
				HostLauncher.class.getName(), "-pluginCustomization", customization.getPath()));
		// The first screen argument names the screen; the rest are its arguments.
		command.addAll(Arrays.asList(screen));
		// Errors are merged into the log, which is overwritten on each run.
		Process host = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		// After three minutes the host is killed. The && below keeps exitValue from being called
		// on a process that did not end, which would throw IllegalThreadStateException.
		boolean ended = host.waitFor(3, TimeUnit.MINUTES);
		if (!ended) {
			host.destroyForcibly();
		}
		assertTrue("the host ended: " + lines(output), ended && host.exitValue() == 0);
		// Joined with newlines and no trailing newline, which page relies on when cutting the last
		// section.
		return String.join("\n", lines(shown));
	}

	private static List<String> lines(File file) throws IOException {
		return Files.readAllLines(file.toPath());
	}

	/** The lines the probe wrote for one preference page. */
	private static String page(String shown, String name) {
		// The probe heads each preference node with "== " and its label.
		int start = shown.indexOf("== " + name + "\n");
		assertTrue(name + " shown: " + shown, start >= 0);
		// Searching from start + 1 skips this page's own heading. For "== A\nx\n== B\ny", page A
		// spans 0 to 6 and gives "== A\nx".
		int end = shown.indexOf("\n== ", start + 1);
		return shown.substring(start, end < 0 ? shown.length() : end);
	}
}
