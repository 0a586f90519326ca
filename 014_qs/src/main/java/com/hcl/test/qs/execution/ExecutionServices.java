/*
 * Builds server URIs for a project's job or execution and sends the status, resource and
 * cloud-credential requests through the shared ServerInstance. getPathContext takes the context
 * path from the EXEC_STATUS_URL environment variable. getProjectUri builds on that path, and the
 * status and resource URIs append a segment chosen by ApiType. The cloud-credential URI also needs
 * spaceId and guid, which only setDeviceCloudVariables sets.
 */
package com.hcl.test.qs.execution;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.ISerializer;
import com.hcl.test.serialization.Serialize;

import java.io.IOException;
import java.net.URL;

/** URIs and requests for the jobs and executions APIs. */
public class ExecutionServices {
	public static enum ApiType { Jobs, Execution };

	/**
	 * Created once and shared by every status update to write UploadedExecutionStatus as JSON.
	 */
	private final static ISerializer EXEC_STATUS_SERIALIZER = Serialize.serializer(Format.JSON, UploadedExecutionStatus.class);

	private static final String  DEFAULT_PATH_CONTEXT = "/test/";
	private static final String  REGISTRY_PROJECTS_URI = "rest/projects/";
	private static final String  JOBS_SEGMENT = "jobs/";
	private static final String  EXECUTION_SEGMENT = "executions/";
	private static final String  CLOUD_CREDENTIAL = "/cloudcredentials/exposed/";
	private static final String  CLOUD_CREDENTIAL_URI = "rest/spaces/";

	private final ServerInstance execInstance;

	private String projectId;
	private String jobId;
	private ApiType serverVersion;
	private String spaceId;
	private String guid;


	public ExecutionServices(ServerInstance execInstance, String projectId, String jobId, ApiType serverVersion) {
		this.execInstance = execInstance;
		this.projectId = projectId;
		this.jobId = jobId;
		this.serverVersion = serverVersion;
	}


	/**
	 * Read and return the job resource.
	 */
	public ExecutionResource getExecutionResource() throws IOException {
		IServerResponse resp = execInstance
				.createRequest(getExecutionRscUri())
				.method("GET")
				.accept("application/json")
				.send();
		// Only status 200 is accepted, and any other code becomes an IOException carrying that
		// code. The body is parsed into a tree and interpreted per serverVersion by
		// ExecutionResource.
		if (resp.getResponseCode() == 200) {
			ObjectMapper mapper = new ObjectMapper();

			return new ExecutionResource(serverVersion, mapper.readTree(resp.getInputStream()));
		} else {
			throw new IOException("Unexpected response accessing job resource from server " + resp.getResponseCode());
		}

	}

	/**
	 * Sends the status with a null message.
	 */
	public void updateStatus(ResultStatus status) throws IOException {
		updateStatus(status, null);
	}

	public void updateStatus(ResultStatus status, String message) throws IOException {

		final UploadedExecutionStatus parameter = new UploadedExecutionStatus();
		parameter.status = status;
		parameter.message = message;

		// The body is written by the serializer into the request, and the response is checked
		// against status 204.
		execInstance
		.createRequest(getExecStatusUri())
		.method("PATCH")
		.contentType("application/json")
		.bufferedContent(os -> EXEC_STATUS_SERIALIZER.write(parameter, os))
		.send()
		.expectStatusCode(204, "Updating execution status", null);
	}

	/**
	 * Call setDeviceCloudVariables first, or the URI contains the text "null" for the space and
	 * guid.
	 */
	public DeviceCloudResource getDeviceCloudCred() throws IOException {
		IServerResponse resp = execInstance
								.createRequest(getDeviceCloudCredentialUri())
								.method("DELETE")
								.accept("application/json")
								.send();
		
		if (resp.getResponseCode() == 200) {
			ObjectMapper mapper = new ObjectMapper();
			return new DeviceCloudResource(mapper.readTree(resp.getInputStream()));
		} else {
			throw new IOException("Unexpected response accessing resource from server " + resp.getResponseCode());
		}
	}

	String getProjectId() {
		return projectId;
	}


	String getJobId() {
		return jobId;
	}


	ApiType getServerVersion() {
		return serverVersion;
	}


	String getProjectUri() throws IOException {
		return getPathContext() + REGISTRY_PROJECTS_URI + this.projectId + "/";
	}


	String getExecStatusUri() throws IOException {
		if (serverVersion == ApiType.Execution) {
			// With context "/test/", project "p" and id "j", this gives
			// "/test/rest/projects/p/executions/j/status", or "/test/rest/projects/p/jobs/j/" for
			// Jobs.
			return getProjectUri() + EXECUTION_SEGMENT + jobId + "/status";
		} else if (serverVersion == ApiType.Jobs) {
			return getProjectUri() + JOBS_SEGMENT + jobId + "/";
		} else {
			throw new RuntimeException("ExecutionServices internal error, serverVersion=" + serverVersion);
		}
	}


	String getExecutionRscUri() throws IOException {
		if (serverVersion == ApiType.Execution) {
			// The Execution form asks for "?include=data", which adds the
			// internal.execution.job.variables path that ExecutionResource reads.
			return getProjectUri() + EXECUTION_SEGMENT + jobId + "?include=data";
		} else if (serverVersion == ApiType.Jobs) {
			return getProjectUri() + JOBS_SEGMENT + jobId + "/";
		} else {
			throw new RuntimeException("ExecutionServices internal error, serverVersion=" + serverVersion);
		}
	}

	String getDeviceCloudCredentialUri() throws IOException {
		// With spaceId "s" and guid "g", this gives
		// "/test/rest/spaces/s/cloudcredentials/exposed/g".
		return getPathContext() + CLOUD_CREDENTIAL_URI + this.spaceId + CLOUD_CREDENTIAL + this.guid;
	}

	String getPathContext() throws IOException {

		// Isolate the context path from the status upload URL.

		String execStatusUrl = System.getenv("EXEC_STATUS_URL");
		if (execStatusUrl != null) {
			// A malformed value throws MalformedURLException, which is an IOException.
			URL aURL = new URL(execStatusUrl);
			String path = aURL.getPath();

			// Keep everything up to and including the slash before "rest/".
			int sep = path.indexOf("/rest/");
			if (sep != -1) {
				// For the path "/qm/rest/projects/p/jobs/j/", sep is 3, so the result is "/qm/".
				return path.substring(0, sep+1);
			}
		}
		// Used when the variable is unset or its path has no "/rest/" segment.
		return DEFAULT_PATH_CONTEXT;
	}


	public void setDeviceCloudVariables(String spaceId, String guid) {
		this.spaceId = spaceId;
		this.guid = guid;
	}
}
