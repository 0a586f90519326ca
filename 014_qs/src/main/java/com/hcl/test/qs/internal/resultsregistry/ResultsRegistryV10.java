/*
 * Client for a results registry REST API, reached through the HTTP requests that qsInstance
 * creates. It reads the server version (fetched once and cached), team spaces, projects and
 * results, deletes and patches results, and builds browser URLs for result pages. Publishing a
 * result or report first checks the content type against the server version and runs any
 * prepublish action. It then sends the data as one POST, either JSON or a streamed zip, or as a
 * chunked upload followed by a final POST, and ends with commit or cancel. One Work object splits
 * a single progress monitor across these phases.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.resultsregistry.AssetType;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IPublishedResult;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithActions;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithContents;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.IResultUpdateDetails;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.IResultsRegistryServer;
import com.hcl.test.qs.resultsregistry.ITeamSpace;
import com.hcl.test.qs.resultsregistry.IVersion;
import com.hcl.test.qs.resultsregistry.PublishCanceledException;
import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.IDeserializer;
import com.hcl.test.serialization.ISerializer;
import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.Serialize;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ResultsRegistryV10 implements IResultsRegistry {
	/**
	 * Serializers are built once and shared by every instance; RESULT_SERIALIZER is given both the
	 * result and report classes because a posted result can embed a list of reports.
	 */
	private static final IDeserializer VERSION_DESERIALIZER = Serialize.deserializer(Format.JSON, Version.class);
	private static final IDeserializer TEAM_SPACES_DESERIALIZER = Serialize.deserializer(Format.JSON, TeamSpaceList.class);
	private static final IDeserializer PROJECTS_DESERIALIZER = Serialize.deserializer(Format.JSON, ProjectListV10.class);
	private static final IDeserializer RESULTS_DESERIALIZER = Serialize.deserializer(Format.JSON, ResultList.class);
	private static final ISerializer RESULT_SERIALIZER = Serialize.serializer(Format.JSON, UploadedResultV10.class, UploadedReport.class);
	private static final ISerializer RESULT_UPDATE_SERIALIZER = Serialize.serializer(Format.JSON, UploadedResultUpdate.class);

	/**
	 * Paths are relative and are resolved by qsInstance.createRequest; pieces are joined by
	 * concatenation, so getResultUri("p1", "r9") yields "rest/projects/p1/results/r9/".
	 */
	private static final String SPACES_QUERY = "rest/spaces/"; //$NON-NLS-1$
	private static final String PROJECTS_QUERY = "rest/projects/"; //$NON-NLS-1$
	private static final String REGISTRY_URI = "results/rest/"; //$NON-NLS-1$
	private static final String REGISTRY_PROJECTS_URI = "rest/projects/"; //$NON-NLS-1$
	private static final String RESULTS_QUERY = "results/"; //$NON-NLS-1$
	/**
	 * Unlike the other paths it carries the "results/rest/" prefix itself.
	 */
	private static final String VERSION_QUERY = "results/rest/version/"; //$NON-NLS-1$
	private static final String REPORTS_QUERY = "reports/"; //$NON-NLS-1$
	private static final String UPLOADS_QUERY = "uploads/"; //$NON-NLS-1$

	protected final ServerInstance qsInstance;
	/**
	 * Null until the first successful getVersion call or until a constructor supplies it; once set
	 * it is never fetched again.
	 */
	private IVersion version = null;
	/**
	 * Only responses that pass through checkResponse update this; updateResult and the publish
	 * POSTs call expectStatusCode directly and leave it unchanged.
	 */
	private int latestResponseCode;

	public ResultsRegistryV10(ServerInstance qsInstance) {
		this.qsInstance = qsInstance;
	}

	/**
	 * Supplying a version means getVersion never sends its request, because it fetches only while
	 * the field is null.
	 */
	public ResultsRegistryV10(ServerInstance qsInstance, IVersion version) {
		this.qsInstance = qsInstance;
		this.version = version;
	}

	/**
	 * The code is stored before the status check, so getLatestResponseCode still reports it when
	 * expectStatusCode throws on a mismatch; the one-unit tick is handed to expectStatusCode as
	 * its callback.
	 */
	private void checkResponse(IServerResponse response, int expectedCode, String task, IProgressMonitor pm) throws IOException {
		SubMonitor monitor = SubMonitor.convert(pm, 1);
		latestResponseCode = response.getResponseCode();
		response.expectStatusCode(expectedCode, task, () -> monitor.worked(1));
	}

	@Override
	public int getLatestResponseCode() {
		return latestResponseCode;
	}

	@Override
	public IVersion getVersion(IProgressMonitor pm) throws IOException {
		// The version request runs only on the first call; later calls return the cached object
		// without touching the monitor.
		if (version == null) {
			SubMonitor monitor = SubMonitor.convert(pm, 1);

			IServerResponse response = qsInstance.createRequest(VERSION_QUERY) //
					.method("GET") //$NON-NLS-1$
					.accept("application/json") //$NON-NLS-1$
					.send();
			checkResponse(response, 200, "Retrieval of version ", monitor.split(1));

			try (InputStream is = response.getInputStream()) {
				version = VERSION_DESERIALIZER.read(is, "Version"); //$NON-NLS-1$
			} catch (InvalidContentException e) {
				throw new IOException("Invalid response from server", e);
			}
		}
		return version;
	}

	@Override
	public URL getResultsPageUrl(IPublishedProject project) {
		try {
			URI uri = qsInstance.getAbsoluteUri();
			uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), null, getFragmentBase(project));
			return uri.toURL();
		} catch (MalformedURLException | URISyntaxException e) {
			// URI errors are checked exceptions, but this method declares none, so they are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public URL getResultPageUrl(IPublishedProject project, String resultId) {
		try {
			URI uri = qsInstance.getAbsoluteUri();
			// The result id is one more fragment segment, e.g. "/project/42/analyze/results/r9".
			String fragment = getFragmentBase(project) + "/" + resultId; //$NON-NLS-1$
			uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), null, fragment);
			return uri.toURL();
		} catch (MalformedURLException | URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The team space slug is prefixed only when the project has a team space, e.g. slug "qa" gives
	 * "/qa/project/42/analyze/results".
	 */
	private static String getFragmentBase(IPublishedProject project) {
		StringBuilder sb = new StringBuilder();
		if (project.getTeamSpace() != null) {
			sb.append("/").append(project.getTeamSpace().slug); //$NON-NLS-1$
		}
		sb.append("/project/").append(project.getId()).append("/analyze/results"); //$NON-NLS-1$//$NON-NLS-2$
		return sb.toString();
	}

	@Override
	public boolean canCreateProjects() {
		return false;
	}

	private List<TeamSpace> getTeamSpaces(IProgressMonitor pm) throws IOException {
		// Four units in all: three for sending and checking the request, one for parsing the body.
		SubMonitor monitor = SubMonitor.convert(pm, 4);

		// Limits the list to spaces the current user is a member of.
		String memberArg = "?member=true"; //$NON-NLS-1$

		IServerResponse response = qsInstance.createRequest(SPACES_QUERY + memberArg) //
				.method("GET") //$NON-NLS-1$
				.accept("application/json") //$NON-NLS-1$
				.send();
		checkResponse(response, 200, "Retrieval of team spaces", monitor.split(3));

		try (InputStream is = response.getInputStream()) {
			TeamSpaceList teamSpaceList = TEAM_SPACES_DESERIALIZER.read(is, "TeamSpaceList"); //$NON-NLS-1$
			monitor.worked(1);
			return Collections.unmodifiableList(teamSpaceList.teamSpaces);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Unexpected response from server", e);
		}
	}

	@Override
	public List<IPublishedProject> getPublishedProjects(IProgressMonitor pm) throws IOException {
		SubMonitor monitor = SubMonitor.convert(pm, 4);

		String archivedArg = "?archived=false"; //$NON-NLS-1$

		IServerResponse response = qsInstance.createRequest(PROJECTS_QUERY + archivedArg) //
				.method("GET") //$NON-NLS-1$
				.accept("application/json") //$NON-NLS-1$
				.send();
		checkResponse(response, 200, "Retrieval of published projects", monitor.split(3));

		try (InputStream is = response.getInputStream()) {
			ProjectListV10 projectList = PROJECTS_DESERIALIZER.read(is, "Projects"); //$NON-NLS-1$
			// Team spaces are fetched only when the list is non-empty and its first project has a
			// space id; that first entry decides for the whole list.
			if (!projectList.projects.isEmpty() && projectList.projects.get(0).spaceId != null) {
				// Collectors.toMap throws IllegalStateException on a duplicate space id, which the
				// generic catch below turns into an IOException.
				Map<String, TeamSpace> teamSpaces = getTeamSpaces(pm).stream().collect(Collectors.toMap(ITeamSpace::getId, Function.identity()));
				// A project whose space id is missing from the map gets a null teamSpace, and
				// getFragmentBase then omits the slug.
				projectList.projects.stream().forEach(project -> project.teamSpace = teamSpaces.get(project.getSpaceId()));
			}
			monitor.worked(1);
			return Collections.unmodifiableList(projectList.projects);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Unexpected response from server", e);
		}
	}

	@Override
	public String postProject(String name, IProgressMonitor pm) throws IOException {
		// Always rejected, matching canCreateProjects returning false.
		throw new UnsupportedOperationException();
	}

	private static String getProjectUri(String projectId) {
		return REGISTRY_PROJECTS_URI + projectId + "/"; //$NON-NLS-1$
	}

	private static String getResultUri(String projectId, String resultId) {
		return getProjectUri(projectId) + RESULTS_QUERY + resultId + "/"; //$NON-NLS-1$
	}

	@Override
	public String getResultLocation(String projectId, String resultId) {
		// The leading slash makes the path server-absolute, e.g. "/rest/projects/p1/results/r9/".
		return '/' + getResultUri(projectId, resultId);
	}

	@Override
	public IPublishedResult getResult(String projectId, String testId, Date startDate, IProgressMonitor pm) throws IOException {
		// from and to are both the start date in epoch milliseconds, so only results starting at
		// exactly that instant for the given test id match.
		String filterArg = "?from=" + startDate.getTime() + "&to=" + startDate.getTime() + "&test.id=" + testId; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IServerResponse response = qsInstance.createRequest(getProjectUri(projectId) + RESULTS_QUERY + filterArg) //
				.method("GET") //$NON-NLS-1$
				.accept("application/json") //$NON-NLS-1$
				.send();
		checkResponse(response, 200, "Getting filtered results", pm);

		try (InputStream is = response.getInputStream()) {
			ResultList list = RESULTS_DESERIALIZER.read(is, "Results"); //$NON-NLS-1$
			pm.worked(1);
			// No match gives null; with several matches only the first in server order is
			// returned.
			if (list.results.isEmpty()) {
				return null;
			} else {
				return list.results.get(0);
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Unexpected response from server", e);
		}
	}

	/**
	 * Progress weights for the publish phases, all drawn from one SubMonitor; the version check
	 * always weighs 1.
	 */
	protected static class Work {
		public int versionCheck = 1;
		public int prepublish;
		public int commit;
		public int cancel;
		public int publishResult;
		public int publishZip;

		private SubMonitor monitor;

		private int total() {
			// Commit and cancel share one slot through max because only one of them runs after the
			// upload. For example, prepublish 5, commit 3, cancel 1, result 1 and zip 100 give 1 +
			// 5 + 3 + 1 + 100 = 110.
			return versionCheck + prepublish + Math.max(commit, cancel) + publishResult + publishZip;
		}

		public void initialize(IProgressMonitor pm) {
			// Must run before any of the monitor methods below, which dereference monitor;
			// createWork calls it right after setting the weights.
			monitor = SubMonitor.convert(pm, total());
		}

		public IProgressMonitor versionCheckMonitor() {
			return monitor.split(versionCheck);
		}

		public IProgressMonitor prepublishMonitor() {
			return monitor.split(prepublish);
		}

		public IProgressMonitor commitMonitor() {
			return monitor.split(commit);
		}

		public IProgressMonitor cancelMonitor() {
			return monitor.split(cancel);
		}

		public IProgressMonitor publishZipMonitor() {
			return monitor.split(publishZip);
		}

		public void resultPublished() {
			// Reports result progress directly on the parent monitor instead of through a split
			// child.
			monitor.worked(publishResult);
		}

		public void complete() {
			// Consumes whatever weight is left, such as the unused commit or cancel share, so the
			// parent monitor finishes.
			monitor.setWorkRemaining(0);
		}
	}

	private static Work createWork(IReportDetails reportDetails, IProgressMonitor pm) {
		Work work = new Work();
		// The result post always weighs 1. With a null report neither instanceof test matches, so
		// only the version check and the result remain.
		work.publishResult = 1;
		if (reportDetails instanceof IReportDetailsWithActions) {
			IReportDetailsWithActions action = (IReportDetailsWithActions) reportDetails;
			work.prepublish = action.getPrepublishWeight();
			work.commit = action.getCommitWeight();
			work.cancel = action.getCancelWeight();
		}
		if (reportDetails instanceof IReportDetailsWithContents) {
			// A report with contents gets a fixed weight of 100 for writing its zip, which
			// dominates the bar.
			work.publishZip = 100;
		}
		work.initialize(pm);
		return work;
	}

	private static String getUri(String uri, boolean overwrite) {
		// The paths built here have no query string yet, so overwrite can be added with "?".
		if (overwrite) {
			return uri + "?overwrite=true"; //$NON-NLS-1$
		} else {
			return uri;
		}
	}

	@Override
	public String publishReport(String projectId, String resultId, IReportDetails reportDetails, boolean overwrite, IProgressMonitor pm) throws IOException {
		// Work is created before validation because validation already consumes the version check
		// and prepublish splits.
		Work work = createWork(reportDetails, pm);
		reportDetails = validateReportDetails(reportDetails, projectId, overwrite, work);
		if (reportDetails == null) {
			// Null signals that prepublish was canceled; nothing is posted.
			return null;
		}
		UploadedReport parameter = buildUpReportParameter(reportDetails);
		// A report is posted to the reports collection under an existing result, e.g.
		// "rest/projects/p1/results/r9/reports/".
		String uri = getUri(getResultUri(projectId, resultId) + REPORTS_QUERY, overwrite);
		return postParameter(uri, projectId, parameter, reportDetails, work);
	}

	@Override
	public String publishResult(String projectId, IResultDetails resultDetails, IReportDetails reportDetails, boolean overwrite, IProgressMonitor pm) throws IOException {
		Work work = createWork(reportDetails, pm);
		validateResultDetails(resultDetails);
		// A result may be published without a report; only a present report is checked against the
		// server.
		if (reportDetails != null) {
			reportDetails = validateReportDetails(reportDetails, projectId, overwrite, work);
			if (reportDetails == null) {
				return null;
			}
		}
		UploadedResultV10 parameter = buildUpResultParameter(resultDetails, reportDetails);
		// The result, with its report embedded, is posted to the project's results collection.
		String uri = getUri(getProjectUri(projectId) + RESULTS_QUERY, overwrite);
		return postParameter(uri, projectId, parameter, reportDetails, work);
	}

	@Override
	public void updateResult(String projectId, String resultId, IResultUpdateDetails resultUpdateDetails, IProgressMonitor pm) throws IOException {
		validateResultUpdateDetails(resultUpdateDetails);
		UploadedResultUpdate parameter = buildUpResultUpdateParameter(resultUpdateDetails);

		// Sent without a progress monitor; a 204 status is the only accepted outcome, and null is
		// passed as the success callback.
		qsInstance.createRequest(getResultUri(projectId, resultId)) //
				.method("PATCH") //$NON-NLS-1$
				.contentType("application/json") //$NON-NLS-1$
				.bufferedContent(os -> RESULT_UPDATE_SERIALIZER.write(parameter, os)) //
				.send() //
				.expectStatusCode(204, "Updating result details", null);
	}

	private String postParameter(String uri, String projectId, Object parameter, IReportDetails reportDetails, Work work) throws IOException {
		// The upload path is the project's uploads collection and is used only by the chunked
		// upload.
		String uploadUri = getUri(getProjectUri(projectId) + UPLOADS_QUERY, false);

		if (reportDetails instanceof IReportDetailsWithActions) {
			IReportDetailsWithActions action = (IReportDetailsWithActions) reportDetails;
			String ret;
			try {
				ret = doPostParameter(uri, uploadUri, parameter, reportDetails, work);
			} catch (Throwable t) {
				action.cancel(work.cancelMonitor());
				work.complete();
				throw t;
			}
			// Commit runs only after the post has succeeded, and uses its own share of the
			// progress.
			action.commit(work.commitMonitor());
			work.complete();
			return ret;
		} else {
			return doPostParameter(uri, uploadUri, parameter, reportDetails, work);
		}
	}

	private String doPostParameter(String uri, String uploadUri, Object parameter, IReportDetails reportDetails, Work work) throws IOException {
		// Setting the system property rptPublishBufferSize to "0" forces a single request; any
		// other value, or none, defers to the server version.
		String bufferSizeProperty = System.getProperty("rptPublishBufferSize");
		if (bufferSizeProperty != null && bufferSizeProperty.equals("0")) {
			return doSoloPostParameter(uri, parameter, reportDetails, work);
		}
		// Servers reporting a version above 2 get the chunked upload; the version is usually
		// cached by now, so this normally sends no request.
		if (getVersion(new NullProgressMonitor()).getServerVersion() > 2) {
			return doMultiplePostParameter(uri, uploadUri, parameter, reportDetails, work);
		} else {
			return doSoloPostParameter(uri, parameter, reportDetails, work);
		}
	}

	private String doSoloPostParameter(String uri, Object parameter, IReportDetails reportDetails, Work work) throws IOException {
		// Sends everything in one POST and expects 201; the new resource's location comes from the
		// Location header.
		IServerRequest conn = qsInstance.createRequest(uri) //
				.method("POST"); //$NON-NLS-1$
		if (reportDetails instanceof IReportDetailsWithContents) {
			// Server request made before the upload; its result and failures are ignored.
			try {
				// Called with a null monitor.
				getPublishedProjects(null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			IReportDetailsWithContents reportDetailsWithContents = (IReportDetailsWithContents) reportDetails;
			conn.contentType("application/octet-stream"); //$NON-NLS-1$
			// The body is streamed as a zip whose first entry, mainObject.json, holds the
			// serialized result or report, followed by the report files that fillContent writes.
			conn.content(os -> {
				// Closing the ZipOutputStream finishes the archive and also closes the request
				// stream it wraps.
				try (ZipOutputStream zos = new ZipOutputStream(os)) {
					zos.putNextEntry(new ZipEntry("mainObject.json")); //$NON-NLS-1$
					RESULT_SERIALIZER.write(parameter, zos, false);
					zos.closeEntry();
					reportDetailsWithContents.fillContent(zos, work.publishZipMonitor());
				}
			});
		} else {
			conn.header("Content-Type", "application/json");
			// Without contents the JSON is sent buffered rather than streamed.
			conn.bufferedContent(os -> {
				RESULT_SERIALIZER.write(parameter, os, false);
			});
		}
		IServerResponse response = conn.send();
		response.expectStatusCode(201, "Session publication", work::resultPublished);
		return response.getHeaderField("Location");
	}

	private String doMultiplePostParameter(String uri, String uploadUri, Object parameter, IReportDetails reportDetails, Work work) throws IOException {
		// Only reports with contents use the chunked upload; other cases post plain JSON exactly
		// as in the single-request path.
		if (reportDetails instanceof IReportDetailsWithContents) {
			IReportDetailsWithContents reportDetailsWithContents = (IReportDetailsWithContents) reportDetails;
			// Server request made before the upload; its result and failures are ignored.
			try {
				getPublishedProjects(null);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// The zip holds only the report files here; the result or report JSON is not an entry
			// but goes in the final request built by ros.complete.
			ResultsOutputStream ros = new ResultsOutputStream(qsInstance, work);
			// The upload target must be set before any zip bytes are written.
			ros.connect(uploadUri);
			// The try block closes the zip, and with it ros, before complete is called with the
			// final JSON.
			try (ZipOutputStream zos = new ZipOutputStream(ros)) {
				reportDetailsWithContents.fillContent(zos, work.publishZipMonitor());
			}
			IServerRequest.IContent content = os -> RESULT_SERIALIZER.write(parameter, os, false);
			return ros.complete(uri, content);
		} else {
			IServerRequest conn = qsInstance.createRequest(uri) //
					.method("POST"); //$NON-NLS-1$
			conn.header("Content-Type", "application/json");
			conn.bufferedContent(os -> {
				RESULT_SERIALIZER.write(parameter, os, false);
			});
			IServerResponse response = conn.send();
			response.expectStatusCode(201, "Session publication", work::resultPublished);
			return response.getHeaderField("Location");
		}

	}

	private static UploadedResultV10 buildUpResultParameter(IResultDetails resultDetails, IReportDetails reportDetails) {
		UploadedResultV10 ret = new UploadedResultV10();
		ret.test = buildUpTestParameter(resultDetails);
		ret.tags = resultDetails.getTags();
		ret.rmTags = resultDetails.getRMTags();
		// rmTagsOverridden is set only when true and otherwise keeps its default.
		if (resultDetails.isRmTagsOverridden()) {
			ret.rmTagsOverridden = true;
		}
		ret.name = resultDetails.getName();
		ret.status = resultDetails.getStatus();
		// The start date must be non-null; it is sent as epoch milliseconds.
		ret.startDate = resultDetails.getStartDate().getTime();
		ret.duration = resultDetails.getDuration();
		ret.verdict = resultDetails.getVerdict();
		// The report goes in as a one-element list, or the list is null when there is no report.
		ret.reports = reportDetails == null ? null : Collections.singletonList(buildUpReportParameter(reportDetails));
		return ret;
	}

	private static UploadedTest buildUpTestParameter(IResultDetails resultDetails) {
		UploadedTest test = new UploadedTest();
		test.name = resultDetails.getTestName();
		test.id = resultDetails.getTestId();
		AssetType assetType = resultDetails.getTestAssetType();
		// With an asset type, the test type and contributor are both taken from the asset, so the
		// contributor must then be non-null; otherwise the plain test type string is used.
		if (assetType != null) {
			test.type = assetType.toString();
			test.contributor = resultDetails.getTestAssetContributor().toString();
		} else {
			test.type = resultDetails.getTestType();
		}
		return test;
	}

	private static UploadedReport buildUpReportParameter(IReportDetails reportDetails) {
		UploadedReport report = new UploadedReport();
		report.name = reportDetails.getReportName();
		report.contentType = reportDetails.getContentType();
		report.href = reportDetails.getReportHRef();
		return report;
	}

	private static UploadedResultUpdate buildUpResultUpdateParameter(IResultUpdateDetails details) {
		UploadedResultUpdate update = new UploadedResultUpdate();
		Date startDate = details.getStartDate();
		// A null start date leaves the field unset; the other scalar fields are copied as they
		// are.
		if (startDate != null) {
			update.startDate = startDate.getTime();
		}
		update.duration = details.getDuration();
		update.status = details.getStatus();
		update.verdict = details.getVerdict();
		Set<String> addedTags = details.getAddedTags();
		Set<String> removedTags = details.getRemovedTags();
		// The tags descriptor is created only if either set is present. For example, added {"a"}
		// and removed null give add ["a"] and no remove list. The lists follow each set's
		// iteration order.
		if (addedTags != null || removedTags != null) {
			update.tags = new UploadedResultUpdate.TagsUpdateDescriptor();
			if (addedTags != null) {
				update.tags.add = new ArrayList<>(addedTags);
			}
			if (removedTags != null) {
				update.tags.remove = new ArrayList<>(removedTags);
			}
		}
		update.rmTags = details.getResourceMonitoringTags();
		return update;
	}

	private static String readToString(InputStream is) throws IOException {
		// Lines are joined without their line breaks, and bytes are decoded with the platform
		// default charset.
		BufferedInputStream bis = new BufferedInputStream(is);
		BufferedReader br = new BufferedReader(new InputStreamReader(bis));
		StringBuilder sb = new StringBuilder();
		String inputLine;
		while ((inputLine = br.readLine()) != null) {
			sb.append(inputLine);
		}
		return sb.toString();
	}

	private void validateResultDetails(IResultDetails resultDetails) {
	}

	private void validateResultUpdateDetails(IResultUpdateDetails resultUpdateDetails) {
	}

	private IReportDetails validateReportDetails(IReportDetails reportDetails, String projectId, boolean overwrite, Work work) throws IOException {
		// Uses the version check split, even when the version is already cached.
		IVersion version = getVersion(work.versionCheckMonitor());

		IVersion.IContentType support = version.getContentTypeSupport(reportDetails.getContentType());
		if (support == null) {
			throw new IllegalArgumentException("Unsupported content type");
		}

		// -1 means no version in the range between the requested content version and the minimum
		// alternate is accepted.
		int usedVersion = support.getOptimalVersion(reportDetails.getContentVersion(), reportDetails.getMinAlternateVersion());
		if (usedVersion == -1) {
			throw new IllegalArgumentException("Unsupported content type version");
		}

		if (usedVersion != reportDetails.getContentVersion()) {
			// When the server prefers another version, the details for that version replace the
			// caller's. For example, content version 3 with a minimum alternate of 2 and an
			// optimal 2 switches to the version 2 details.
			reportDetails = reportDetails.getAlternateVersion(usedVersion);
		}

		if (reportDetails instanceof IReportDetailsWithActions) {
			ServerContext context = new ServerContext(projectId);
			// Prepublish receives a ServerContext bound to this registry and project, with its own
			// progress share.
			try {
				((IReportDetailsWithActions) reportDetails).prepublish(context, overwrite, work.prepublishMonitor());
			} catch (PublishCanceledException e) {
				// A canceled prepublish ends publishing quietly with null instead of an exception.
				return null;
			}
		}
		// The href check runs after any alternate swap and prepublish, so it tests the details
		// that will actually be posted.
		if (reportDetails.getReportHRef().isEmpty()) {
			throw new IllegalArgumentException("Invalid empty href");
		}
		return reportDetails;
	}

	@Override
	public void deleteResult(String projectId, String resultId, IProgressMonitor pm) throws IOException {
		// Expects 204; the status is recorded through checkResponse.
		IServerResponse response = qsInstance.createRequest(getResultUri(projectId, resultId)) //
				.method("DELETE") //$NON-NLS-1$
				.send();
		checkResponse(response, 204, "Result deletion", pm);
	}

	/**
	 * Registry view handed to prepublish actions; it exposes the server, the project id and a
	 * version.
	 */
	private class ServerContext implements IResultsRegistryServer {
		private final String projectId;

		public ServerContext(String projectId) {
			this.projectId = projectId;
		}

		@Override
		public ServerInstance getInstance() {
			return qsInstance;
		}

		@Override
		public String getProjectId() {
			return projectId;
		}

		@Override
		public IVersion getVersion() {
			// A URInstance supplies its own test version; otherwise the registry's cached version
			// is used, fetched without a monitor.
			if (qsInstance instanceof URInstance) {
				return ((URInstance) qsInstance).getTestVersion();
			} else {
				try {
					return ResultsRegistryV10.this.getVersion(null);
				} catch (IOException e) {
					// A failed version fetch is printed and reported as null, since this interface
					// method declares no IOException.
					e.printStackTrace();
					return null;
				}
			}
		}
	}

	@Override
	public IPublishedResult getResult(String projectId, String resultId, String locale, IProgressMonitor pm) throws IOException {
		IServerRequest conn = qsInstance.createRequest(getResultUri(projectId, resultId)) //
				.method("GET") //$NON-NLS-1$
				.accept("application/json"); //$NON-NLS-1$
		// When a locale is given it is sent as Accept-Language; otherwise the server's default
		// language applies.
		if (locale != null) {
			conn.acceptLanguage(locale);
		}
		IServerResponse response = conn.send();
		checkResponse(response, 200, "Getting result", pm);

		try (InputStream is = response.getInputStream()) {
			PublishedResult pr = RESULTS_DESERIALIZER.read(is, "PublishedResult"); //$NON-NLS-1$
			pm.worked(1);
			return pr;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Unexpected response from server", e);
		}
	}
}
