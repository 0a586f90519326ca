/*
 * Runs the dataset client end to end against a TestServer started in-process. It loads dataset
 * cities of project p1 into a temporary folder and walks the rows through a shared cursor. It then
 * appends a row and deletes it again, printing the total at each step. The finally block stops the
 * server even when a step throws.
 */
package com.hcl.test.examples;

import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.options.DSFetchMode;
import com.hcl.products.onetest.datasets.options.DSOpenMode;
import com.hcl.test.datasets.client.DSRestClientConfig;
import com.hcl.test.datasets.client.DataSetLoadUtil;
import com.hcl.test.datasets.client.RemoteCursor;
import com.hcl.test.datasets.client.RemoteDataSet;
import com.hcl.test.testserver.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the dataset "cities" of project p1, kept by the test-server stand-in started here, reads its
 * rows through a shared cursor, adds a row, deletes it and reads the total back each time.
 */
public class DataSetsExample {

	public static void main(String[] args) throws Exception {
		List<List<String>> lines = new ArrayList<>();
		// The first line is the header; the four others become rows 1 to 4.
		for (String line : new String[] { "city,country", "Paris,France", "Tokyo,Japan", "Lima,Peru", "Oslo,Norway" }) {
			lines.add(Arrays.asList(line.split(",")));
		}
		TestServer server = new TestServer(0).requireOfflineToken("secret").addDataset("p1", "cities", lines).start();
		try {
			DSRestClientConfig config = new DSRestClientConfig.DSRestClientConfigBuilder().withProjectId("p1")
					.withHost("localhost").withPort(server.getPort()).withEndpointPrefix("/rest/projects/")
					.withIsSecure(false).withIsOnetestServer(true).withToken("secret").build();
			Path dir = Files.createTempDirectory("datasets");
			// Passing true makes the load write the local copy and its metadata into dir, which
			// the next line lists.
			RemoteDataSet ds = (RemoteDataSet) DataSetLoadUtil.loadFile(config, dir.toString(), "cities", true);
			System.out.println("Local copy and metadata in " + dir + ": " + Arrays.toString(dir.toFile().list()));
			RemoteCursor cursor = ds.getRemoteCursor(
					new CursorOptions(DSOpenMode.SHARED, DSAccessMode.SEQUENTIAL, DSFetchMode.ROW_CONTENT, false), null);

			System.out.println("Columns: " + cursor.getColHdrs());
			// getNextRow returns null after the last row, which ends the loop.
			for (DataSetRow row = cursor.getNextRow(); row != null; row = cursor.getNextRow()) {
				System.out.println("Row " + row.getRowNumber() + ": " + row.getValues());
			}
			System.out.println("Total rows: " + cursor.getTotalRows());
			// With four rows, added is 5, so the new row goes just past the end.
			int added = cursor.getTotalRows() + 1;
			cursor.addRow(added, Arrays.asList("Cairo", "Egypt"), false);
			System.out.println("Added row " + added + ": " + cursor.getRow(added).getValues() + ", total rows: " + cursor.getTotalRows());
			// deleteRows(added, added) takes out only the new last row, bringing the total back to
			// 4.
			cursor.deleteRows(added, added);
			System.out.println("Deleted row " + added + ", total rows: " + cursor.getTotalRows());
			// The cursor is handed back before the finally block stops the server.
			ds.releaseCursor(cursor.getCursor());
		} finally {
			server.stop();
		}
	}
}
