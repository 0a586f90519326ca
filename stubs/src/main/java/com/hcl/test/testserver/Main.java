/*
 * Starts the stand-in of the test server (see TestServer) from the command line.
 */
package com.hcl.test.testserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Main {

	/**
	 * Arguments: the port, then any of token=OFFLINE_TOKEN, space=ID:NAME:SLUG,
	 * project=ID:NAME[:SPACE_ID], dataset=PROJECT_ID:ID:FILE.csv (a file of comma separated
	 * lines, the first naming the columns), rms=URL (the resource-monitoring service to host, such
	 * as http://localhost:8080/rm) and rmtag=SOURCE_ID:TAG.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.err.println("Usage: Main PORT [token=T] [space=ID:NAME:SLUG] [project=ID:NAME[:SPACE_ID]] [dataset=PROJECT_ID:ID:FILE.csv] [rms=URL] [rmtag=SOURCE_ID:TAG]");
			System.exit(1);
		}
		TestServer server = new TestServer(Integer.parseInt(args[0]));
		for (String arg : Arrays.asList(args).subList(1, args.length)) {
			String[] kv = arg.split("=", 2);
			String[] v = kv[1].split(":");
			switch (kv[0]) {
			case "token":
				server.requireOfflineToken(kv[1]);
				break;
			case "space":
				server.addSpace(v[0], v[1], v[2]);
				break;
			case "project":
				server.addProject(v[0], v[1], v.length > 2 ? v[2] : null);
				break;
			case "dataset":
				List<List<String>> lines = new ArrayList<>();
				for (String line : Files.readAllLines(Paths.get(kv[1].substring(v[0].length() + v[1].length() + 2)))) {
					lines.add(Arrays.asList(line.split(",", -1)));
				}
				server.addDataset(v[0], v[1], lines);
				break;
			case "rms":
				server.hostResourceMonitoring(kv[1]);
				break;
			case "rmtag":
				server.addRmTag(v[0], kv[1].substring(v[0].length() + 1));
				break;
			default:
				throw new IllegalArgumentException("Unknown argument " + arg);
			}
		}
		server.start();
		System.out.println("Test server stand-in listening on http://localhost:" + server.getPort() + "/");
	}
}
