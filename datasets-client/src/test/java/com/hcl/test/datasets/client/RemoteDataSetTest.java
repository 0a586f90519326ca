/*
 * Runs the dataset client against an in-process TestServer. Each test gets a fresh server holding
 * project p1's dataset cities, a header and three rows behind the offline token offline-1, plus a
 * client config aimed at that server. The tests cover loading a local copy, reading and editing
 * rows through a shared cursor, and the errors reported when the server is gone or the dataset is
 * unknown.
 */
package com.hcl.test.datasets.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.options.DSFetchMode;
import com.hcl.products.onetest.datasets.options.DSOpenMode;
import com.hcl.test.testserver.TestServer;

public class RemoteDataSetTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private TestServer server;
	private DSRestClientConfig config;

	@Before
	public void start() throws IOException {
		List<List<String>> lines = new ArrayList<>();
		for (String line : new String[] { "city,country", "Paris,France", "Tokyo,Japan", "Lima,Peru" }) {
			lines.add(Arrays.asList(line.split(",")));
		}
		// Port 0 is passed here and the real port is read back with getPort for the config; the
		// config's token must match the one the server requires.
		server = new TestServer(0).requireOfflineToken("offline-1").addDataset("p1", "cities", lines).start();
		config = new DSRestClientConfig.DSRestClientConfigBuilder().withProjectId("p1").withHost("localhost")
				.withPort(server.getPort()).withEndpointPrefix("/rest/projects/").withIsSecure(false)
				.withIsOnetestServer(true).withToken("offline-1").withBranchId("main").build();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void rowsReadAddedAndDeletedThroughASharedCursor() throws Exception {
		// Loading with true must leave two files in the temporary folder: the data copy named
		// after the dataset and its .metadata file.
		RemoteDataSet ds = (RemoteDataSet) DataSetLoadUtil.loadFile(config, dir.getRoot().getPath(), "cities", true);
		assertTrue(new File(dir.getRoot(), "cities").isFile());
		assertTrue(new File(dir.getRoot(), "cities.metadata").isFile());

		RemoteCursor cursor = ds.getRemoteCursor(
				new CursorOptions(DSOpenMode.SHARED, DSAccessMode.SEQUENTIAL, DSFetchMode.ROW_CONTENT, false), null);
		assertEquals(Arrays.asList("city", "country"), cursor.getColHdrs());
		// A column name not among the headers gives -1 instead of an exception.
		assertEquals(-1, cursor.getColumnIndex("population"));
		assertEquals(Arrays.asList("Paris", "France"), cursor.getNextRow().getValues());
		// the server walks the shared cursor; the cursor's own iterator reads the row it names from the local copy
		DataSetRow second = cursor.getCursor().next();
		// Row numbers count data rows from 1; the header line is not a row.
		assertEquals(2, second.getRowNumber());
		assertEquals(Arrays.asList("Tokyo", "Japan"), second.getValues());
		assertEquals(Arrays.asList("Lima", "Peru"), cursor.getNextRow().getValues());
		// null marks the end of the rows.
		assertNull(cursor.getNextRow());

		// Adding at row 4 of a three-row set appends, so the total becomes 4.
		cursor.addRow(4, Arrays.asList("Oslo", "Norway"), false);
		assertEquals(4, cursor.getTotalRows());
		assertEquals(Arrays.asList("Oslo", "Norway"), cursor.getRow(4).getValues());
		// After this add with true and the deletion of rows 2 to 3, only Rome and then Oslo are
		// left, so the checks below fix together what the flag and the two bounds of deleteRows
		// mean.
		cursor.addRow(1, Arrays.asList("Rome", "Italy"), true);
		cursor.deleteRows(2, 3);
		assertEquals(2, cursor.getTotalRows());
		assertEquals(Arrays.asList("Rome", "Italy"), cursor.getRow(1).getValues());
		assertEquals(Arrays.asList("Oslo", "Norway"), cursor.getRow(2).getValues());
		// The cursor is released through the dataset that opened it, passing the inner cursor
		// rather than the RemoteCursor wrapper.
		ds.releaseCursor(cursor.getCursor());
	}

	@Test
	public void sharedCursorFailsWhenTheServerCannotOpenIt() throws Exception {
		RemoteDataSet ds = (RemoteDataSet) DataSetLoadUtil.loadFile(config, dir.getRoot().getPath(), "cities", true);
		// The server is stopped after the load succeeds, so the step that fails is opening the
		// shared cursor, which needs the server.
		server.stop();
		try {
			ds.getRemoteCursor(new CursorOptions(DSOpenMode.SHARED, DSAccessMode.SEQUENTIAL, DSFetchMode.ROW_CONTENT, false), null);
			fail("a cursor the server did not open was handed out");
		} catch (DataSetException e) {
			// The message is passed as the assertion text so a mismatch shows what was actually
			// reported.
			assertTrue(e.getMessage(), e.getMessage().contains("Open cursor failed"));
		}
	}

	@Test
	public void assetIdLookedUpAsTheDatasetId() throws Exception {
		// The client is built with the id TM_cities, yet it must report cities as its dataset id.
		assertEquals("cities", new DSRestClient(config, dir.getRoot().getPath(), "TM_cities", false).getDatasetId());
	}

	@Test
	public void unknownDatasetIdFailsWithTheServersReason() {
		try {
			DataSetLoadUtil.loadFile(config, dir.getRoot().getPath(), "nope", false);
			fail("an unknown dataset was opened");
		} catch (DataSetException e) {
			// The server's reason for refusing nope must reach the exception message.
			assertTrue(e.getMessage(), e.getMessage().contains("No dataset nope"));
		}
	}
}
