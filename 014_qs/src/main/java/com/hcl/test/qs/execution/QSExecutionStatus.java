/*
 * Parses a status URL into an ExecutionInstance that holds the server base URL, project id, job id
 * and API type. The executions pattern, which must end in "/status", is tried before the jobs
 * pattern. Group 1 is the context path, resolved against the full URL, and groups 2 and 3 are the
 * project and id.
 */
package com.hcl.test.qs.execution;

import com.hcl.test.qs.ExecutionInstance;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QSExecutionStatus {

	 private static final Pattern JOBS_PATH = Pattern.compile("(\\/(?:.*\\/)?)rest\\/projects\\/([^\\\\/]*)\\/jobs\\/([^\\\\/]*)\\/?$");
	 private static final Pattern EXECUTIONS_PATH = Pattern.compile("(\\/(?:.*\\/)?)rest\\/projects\\/([^\\\\/]*)\\/executions\\/([^\\\\/]*)\\/status$");

	 private ExecutionInstance server;

	 public QSExecutionStatus(String url) throws MalformedURLException {
		  URL fullUrl = new URL(url);
		  server = parseExecutionInstance(fullUrl);

	 }

	 public ExecutionInstance getServer() {
		  return server;
	 }

	 private static ExecutionInstance parseExecutionInstance(URL fullUrl) throws MalformedURLException {
		  String path = fullUrl.getPath();
		  Matcher matcher = EXECUTIONS_PATH.matcher(path);
		  if (matcher.find()) {
				// For example, "/qm/rest/projects/p/executions/e/status" gives base "/qm/",
				// project "p", id "e" and type Execution.
				return new ExecutionInstance(new URL(fullUrl, matcher.group(1)), matcher.group(2), matcher.group(3), ExecutionServices.ApiType.Execution);
		  }
		  matcher = JOBS_PATH.matcher(path);
		  if (matcher.find()) {
				return new ExecutionInstance(new URL(fullUrl, matcher.group(1)), matcher.group(2), matcher.group(3), ExecutionServices.ApiType.Jobs);
		  }
		  // A path matching neither pattern fails here, so the constructor throws.
		  throw new RuntimeException("QSExecutionStatus internal error serverURL=" + fullUrl + " path=" + path);
	 }
}
