/*
 * Exercises the results registry client against an in-process TestServer that requires an offline
 * token and knows one team space and two projects, one of them pointing at a space the server
 * never gets. Each test starts a fresh server on a free port and gets a registry from a URInstance
 * built with that same token, and the server is stopped after each test. The tests publish a
 * result with or without a report and read back the report zip the server stored. They also update
 * the verdict and tags, and cover the canceled report and the one-request report paths. The last
 * test drives ResultsRegistryV9 against a bare HttpServer that records every request, and the
 * helpers at the end build the result and report details and list zip entry names.
 */
package com.hcl.test.qs.resultsregistry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.internal.resultsregistry.ResultsRegistryV9;
import com.hcl.test.testserver.TestServer;
import com.sun.net.httpserver.HttpServer;

public class ResultsRegistryTest {

	private TestServer server;
	private IResultsRegistry registry;

	@Before
	public void start() throws IOException {
		// Port 0 lets the server pick a free port; p2 names space s9, which is never added, so its
		// team space comes back null in the first test.
		server = new TestServer(0).requireOfflineToken("offline-1").addSpace("s1", "Quality", "qa")
				.addProject("p1", "Demo", "s1").addProject("p2", "Other", "s9").start();
		// The instance gets the same token the server was told to require.
		registry = new URInstance(new URL("http://localhost:" + server.getPort() + "/"), "offline-1").getResultsRegistry();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void resultPublishedWithItsReportThenUpdated() throws IOException {
		// Projects come back in the order they were added: p1 with space s1 (slug "qa"), then p2,
		// whose space s9 does not exist, hence a null team space.
		List<IPublishedProject> projects = registry.getPublishedProjects(null);
		assertEquals("qa", projects.get(0).getTeamSpace().getSlug());
		assertNull(projects.get(1).getTeamSpace());

		// publishResult returns a location whose last path segment is the result id, e.g.
		// ".../results/abc" gives "abc".
		String location = registry.publishResult("p1", result(), report("log.txt"), false, new NullProgressMonitor());
		String resultId = location.substring(location.lastIndexOf('/') + 1);
		// The first report the server stored for this result holds only the single entry that
		// fillContent wrote.
		assertArrayEquals(new String[] { "log.txt" }, entries(server.getReportContent(resultId, 0)));

		// The verdict becomes FAIL, "nightly" is added and "smoke", the tag that result()
		// published, is removed.
		registry.updateResult("p1", resultId, new IResultUpdateDetails() {
			@Override
			public ResultVerdict getVerdict() {
				return ResultVerdict.FAIL;
			}

			@Override
			public Set<String> getAddedTags() {
				return Collections.singleton("nightly");
			}

			@Override
			public Set<String> getRemovedTags() {
				return Collections.singleton("smoke");
			}
		}, null);

		// Reading back shows that the update took effect: the tags go from [smoke] to [nightly],
		// and the status stays COMPLETE as result() gave it.
		IPublishedResult published = registry.getResult("p1", resultId, (String) null, new NullProgressMonitor());
		assertEquals(ResultVerdict.FAIL, published.getVerdict());
		assertEquals(ResultStatus.COMPLETE, published.getStatus());
		assertEquals(Collections.singletonList("nightly"), published.getTags());
		assertEquals("TestId", published.getTestId());
		assertEquals(IReportDetails.NAME_TESTLOG_REPORT, published.getReports().get(0).getName());
		assertEquals("p1", published.getProject().getId());
	}

	@Test
	public void reportPublishedInOneRequestWhenBufferIsZero() throws IOException {
		// A null report publishes the result alone; the report then goes through a separate
		// publishReport call.
		String location = registry.publishResult("p1", result(), null, false, new NullProgressMonitor());
		String resultId = location.substring(location.lastIndexOf('/') + 1);
		// A buffer size of 0 makes the report go in one request; the property is cleared in
		// finally so that later tests see the default.
		System.setProperty("rptPublishBufferSize", "0");
		try {
			registry.publishReport("p1", resultId, report("stats.txt"), false, new NullProgressMonitor());
		} finally {
			System.clearProperty("rptPublishBufferSize");
		}
		// the main object goes first in the zip, before the contents
		assertArrayEquals(new String[] { "mainObject.json", "stats.txt" }, entries(server.getReportContent(resultId, 0)));
	}

	@Test
	public void resultNotPublishedWhenItsReportIsCanceled() throws IOException {
		// A report whose prepublish always throws PublishCanceledException, while commit and
		// cancel do nothing and each weight is 1.
		IReportDetailsWithActions canceled = new IReportDetailsWithActions() {
			@Override
			public String getReportName() {
				return IReportDetails.NAME_TESTLOG_REPORT;
			}

			@Override
			public String getContentType() {
				return IReportDetails.STATIC_CONTENT_TYPE;
			}

			@Override
			public String getReportHRef() {
				return "log.txt";
			}

			@Override
			public void prepublish(IResultsRegistryServer server, boolean v1Requested, IProgressMonitor monitor)
					throws PublishCanceledException {
				throw new PublishCanceledException();
			}

			@Override
			public void commit(IProgressMonitor monitor) {
			}

			@Override
			public void cancel(IProgressMonitor monitor) {
			}

			@Override
			public int getPrepublishWeight() {
				return 1;
			}

			@Override
			public int getCommitWeight() {
				return 1;
			}

			@Override
			public int getCancelWeight() {
				return 1;
			}
		};
		// When the report's prepublish is canceled, publishResult returns null instead of a
		// location.
		assertNull(registry.publishResult("p1", result(), canceled, false, new NullProgressMonitor()));
	}

	@Test
	public void v9UpdatePatchesTheResultItself() throws IOException {
		List<String> requests = new ArrayList<>();
		// A loopback server on a free port that answers every request with 204 and no body (length
		// -1), recording the method and path so the exact call can be asserted.
		HttpServer v9 = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		v9.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		v9.start();
		try {
			// The token is null, and only getVerdict is overridden, so the tag methods come from
			// the interface's defaults.
			new ResultsRegistryV9(new URInstance(new URL("http://127.0.0.1:" + v9.getAddress().getPort() + "/"), (String) null))
					.updateResult("p1", "r1", new IResultUpdateDetails() {
						@Override
						public ResultVerdict getVerdict() {
							return ResultVerdict.PASS;
						}
					}, null);
		} finally {
			v9.stop(0);
		}
		// Exactly one request was made: a PATCH on the result's own path.
		assertEquals(Collections.singletonList("PATCH /results/registry/results/r1"), requests);
	}

	/**
	 * Collects the entry names in zip order, joins them with commas and splits them again, e.g.
	 * "mainObject.json,stats.txt" gives two elements; an empty zip gives a one-element array
	 * holding "".
	 */
	private static String[] entries(byte[] zip) throws IOException {
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
			StringBuilder names = new StringBuilder();
			for (ZipEntry e; (e = zis.getNextEntry()) != null;) {
				names.append(names.length() == 0 ? "" : ",").append(e.getName());
			}
			return names.toString().split(",");
		}
	}

	/**
	 * A test-log report with static content whose zip holds one entry, named by the argument and
	 * containing the text "passed"; the href is that same name.
	 */
	private static IReportDetailsWithContents report(String entry) {
		return new IReportDetailsWithContents() {
			@Override
			public String getReportName() {
				return IReportDetails.NAME_TESTLOG_REPORT;
			}

			@Override
			public String getContentType() {
				return IReportDetails.STATIC_CONTENT_TYPE;
			}

			@Override
			public String getReportHRef() {
				return entry;
			}

			@Override
			public void fillContent(ZipOutputStream zout, IProgressMonitor monitor) throws IOException {
				zout.putNextEntry(new ZipEntry(entry));
				zout.write("passed".getBytes(StandardCharsets.UTF_8));
				zout.closeEntry();
			}
		};
	}

	/**
	 * Fixed details: PASS, COMPLETE, tag "smoke", start 1000 ms after the epoch, duration 5000 ms,
	 * and test id "TestId", which the first test reads back.
	 */
	private static IResultDetails result() {
		return new IResultDetails() {
			@Override
			public String getName() {
				return "Nightly run";
			}

			@Override
			public String getTestName() {
				return "Login";
			}

			@Override
			public String getTestId() {
				return "TestId";
			}

			@Override
			public List<String> getTags() {
				return Collections.singletonList("smoke");
			}

			@Override
			public Date getStartDate() {
				return new Date(1000);
			}

			@Override
			public long getDuration() {
				return 5000;
			}

			@Override
			public ResultVerdict getVerdict() {
				return ResultVerdict.PASS;
			}

			@Override
			public ResultStatus getStatus() {
				return ResultStatus.COMPLETE;
			}
		};
	}
}
