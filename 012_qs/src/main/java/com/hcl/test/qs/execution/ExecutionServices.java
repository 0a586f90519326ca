/*
 * Reads and updates one execution job on the server, with the project and job ids fixed at
 * construction. Every request goes through the ServerInstance to the same relative URI built by
 * getExecStatusUri. getJob sends a GET and deserializes the JSON body into an ExecutionJob, while
 * both updateStatus overloads PATCH an UploadedExecutionStatus. The serializer and deserializer
 * are static, so all instances share them.
 */
package com.hcl.test.qs.execution;

import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.IDeserializer;
import com.hcl.test.serialization.ISerializer;
import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.Serialize;

import java.io.IOException;

public class ExecutionServices {

	private final ServerInstance execInstance;

	/**
	 * Built once per class; it writes the PATCH body for both updateStatus overloads.
	 */
	private static final ISerializer EXEC_STATUS_SERIALIZER = Serialize.serializer(Format.JSON,
			UploadedExecutionStatus.class);

	private final static IDeserializer EXEC_JOB_DESERIALIZER = Serialize.deserializer(Format.JSON,
			ExecutionJob.class);

	private static final String REGISTRY_PROJECTS_URI = "rest/projects/"; //$NON-NLS-1$

	private static final String JOBS_QUERY = "jobs/";

	private String projectId;

	private String jobId;

	public ExecutionServices(ServerInstance execInstance, String projectId, String jobId) {
		this.execInstance = execInstance;
		this.projectId = projectId;
		this.jobId = jobId;
	}

	public ExecutionJob getJob() throws IOException {
		IServerResponse resp = execInstance.createRequest(getExecStatusUri(projectId, jobId)).method("GET")
				.accept("application/json").send();

		// Only a 200 reply is read as a job; any other code, or content the deserializer rejects,
		// surfaces as an IOException.
		if (resp.getResponseCode() == 200) {
			try {
				return (ExecutionJob) EXEC_JOB_DESERIALIZER.read(resp.getInputStream(), "ExecutionJob");
			} catch (InvalidContentException e) {
				throw new IOException("Unexpected response accessing job resource from server", e);
			}
		} else {
			throw new IOException("Unexpected response accessing job resource from server " + resp.getResponseCode());
		}
	}

	/**
	 * Leaves message null and sends only the status; the reply is checked against 204 with
	 * expectStatusCode.
	 */
	public void updateStatus(ResultStatus status) throws IOException {
		final UploadedExecutionStatus parameter = new UploadedExecutionStatus();
		parameter.status = status;

		execInstance.createRequest(getExecStatusUri(projectId, jobId)).method("PATCH")
				.contentType("application/json").content(os -> EXEC_STATUS_SERIALIZER.write(parameter, os)).send()
				.expectStatusCode(204, "Updating execution status", null);
	}

	public void updateStatus(ResultStatus status, String message) throws IOException {
		final UploadedExecutionStatus parameter = new UploadedExecutionStatus();
		parameter.status = status;
		parameter.message = message;

		execInstance.createRequest(getExecStatusUri(projectId, jobId)).method("PATCH")
				.contentType("application/json").content(os -> EXEC_STATUS_SERIALIZER.write(parameter, os)).send()
				.expectStatusCode(204, "Updating execution status", null);
	}

	private static String getProjectUri(String projectId) {
		return REGISTRY_PROJECTS_URI + projectId + "/";
	}

	/**
	 * Example: projectId "p1" and jobId "j2" give "rest/projects/p1/jobs/j2/", with no leading
	 * slash.
	 */
	private static String getExecStatusUri(String projectId, String jobId) {
		return getProjectUri(projectId) + JOBS_QUERY + jobId + "/";
	}

}
