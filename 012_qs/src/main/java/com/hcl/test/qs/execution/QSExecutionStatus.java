/*
 * Splits a job URL into its server root and the project and job ids in its path, and builds an
 * ExecutionInstance from them.
 */
package com.hcl.test.qs.execution;

import com.hcl.test.qs.ExecutionInstance;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QSExecutionStatus {

		/**
		 * Matches a path ending in /projects/{id}/jobs/{id} with an optional trailing slash, where
		 * ids exclude slashes and backslashes; "/x/projects/p1/jobs/j2/" yields p1 and j2.
		 */
		private static final Pattern JOBS_PATH = Pattern.compile("\\/projects\\/([^\\\\/]*)\\/jobs\\/([^\\\\/]*)\\/?$");
	  private String projectId;
	  private String jobId;
	
		
		private ExecutionInstance server;

		public QSExecutionStatus(String url) throws MalformedURLException {
				final URL fullUrl = new URL(url);

				// Resolving "/" keeps scheme, host and port but drops the path.
				final URL serverURL = new URL(fullUrl, "/");
				String path = fullUrl.getPath();
				// The boolean result is ignored; without a match both ids stay null.
				extractJobIdProjId(path);
				this.server = new ExecutionInstance(serverURL, projectId,jobId);
		}

		private boolean extractJobIdProjId(String path) {
		    Matcher matcher = JOBS_PATH.matcher(path);
		    // find the next matching region of the input sequence
		    if (matcher.find()) {
		        projectId = matcher.group(1);
		        jobId = matcher.group(2);
		    	return true;
		    }
		    return false;
		}

		
		public ExecutionInstance getServer() {
			return server;
		}

}
