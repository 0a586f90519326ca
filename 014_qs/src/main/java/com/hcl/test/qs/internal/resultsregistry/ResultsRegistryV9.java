/*
 * Acts as a client for a server's results registry over HTTP, using paths under
 * "results/registry": it reads the server version, lists and creates projects, queries, publishes,
 * patches and deletes results, and publishes reports. Request bodies are written by the static
 * JSON serializers and response bodies are read by the deserializers. Most calls check the status
 * through checkResponse, which also records the last status code. Publishing first sizes the
 * progress with createWork, then validates through validateReportDetails (version lookup, content
 * version choice, prepublish), then posts through postParameter, which commits or cancels reports
 * that carry actions.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.http.client.IServerRequest;
import com.hcl.test.http.client.IServerResponse;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IPublishedResult;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithActions;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithContents;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.IResultUpdateDetails;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.IResultsRegistryServer;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ResultsRegistryV9 implements IResultsRegistry {
	
	/**
	 * Built once and shared by every instance; RESULT_SERIALIZER is given both the result and
	 * report classes because publishResult and publishReport both post through it.
	 */
	private static final IDeserializer VERSION_DESERIALIZER = Serialize.deserializer(Format.JSON, Version.class);
	private static final IDeserializer PROJECTS_DESERIALIZER = Serialize.deserializer(Format.JSON, ProjectListV9.class);
	private static final IDeserializer RESULTS_DESERIALIZER = Serialize.deserializer(Format.JSON, ResultList.class);
	private static final ISerializer PROJECT_SERIALIZER = Serialize.serializer(Format.JSON, UploadedProjectV9.class);
	private static final ISerializer RESULT_SERIALIZER = Serialize.serializer(Format.JSON, UploadedResultV9.class, UploadedReport.class);
	private static final ISerializer RESULT_UPDATE_SERIALIZER = Serialize.serializer(Format.JSON, UploadedResultUpdate.class);
	
	private static final String RESULTS_URI = "results/registry/results";
	private static final String PROJECT_URI = "results/registry/projects";
	private static final String VERSION_URI = "results/registry/version";
	private static final String PUBLISH_REPORTS_PART = "/reports";
	
	protected final ServerInstance qsInstance;
	/**
	 * Written only by checkResponse, so updateResult and doPostParameter, which call
	 * expectStatusCode directly, leave it unchanged.
	 */
	private int latestResponseCode;

	
	public ResultsRegistryV9(ServerInstance qsInstance) {
		this.qsInstance = qsInstance;
	}
	
	/**
	 * The code is stored before expectStatusCode runs, so getLatestResponseCode reports it even
	 * when the check throws; the one unit of work is passed as the callback of expectStatusCode.
	 */
	private void checkResponse(IServerResponse response, int status, String operation, IProgressMonitor pm) throws IOException {
		SubMonitor monitor = SubMonitor.convert(pm, 1);
		latestResponseCode = response.getResponseCode();
		response.expectStatusCode(status, operation, () -> monitor.worked(1));
	}
	
	@Override
	public int getLatestResponseCode() {
		return latestResponseCode;
	}
	
	@Override
	public IVersion getVersion(IProgressMonitor pm) throws IOException {
		SubMonitor monitor = SubMonitor.convert(pm, 1);
		IServerResponse response = qsInstance.createRequest(VERSION_URI).method("GET").accept("application/json").send();
		// The single unit of the converted monitor is handed to checkResponse; parsing is not
		// counted separately.
		checkResponse(response, 200, "Retrieval of version ", monitor.split(1));
		try (final InputStream is = response.getInputStream()) {
			return VERSION_DESERIALIZER.read(is, "Version");
		} catch (InvalidContentException ice) {
			// Content errors from the deserializer are rethrown as IOException so callers handle a
			// single checked type.
			throw new IOException("Invalid response from server", ice);
		}
	}
	
	@Override
	public URL getResultsPageUrl(IPublishedProject project) {
		try {
			// The project is not used: every project resolves to the same "results" page under the
			// server's absolute URI.
			return qsInstance.getAbsoluteUri().resolve("results").toURL();
		} catch (MalformedURLException mex) {
			throw new IllegalStateException(mex);
		}
	}
	
	@Override
	public URL getResultPageUrl(IPublishedProject project, String resultId) {
		// The result id is not part of the URL, so this returns the same page as
		// getResultsPageUrl.
		return getResultsPageUrl(project);
	}
	
	@Override
	public boolean canCreateProjects() {
		return true;
	}
	
	@Override
	public List<IPublishedProject> getPublishedProjects(IProgressMonitor pm) throws IOException {
		// Four units: three go to the request and status check, one to parsing the list.
		SubMonitor monitor = SubMonitor.convert(pm, 4);
		IServerResponse response = qsInstance.createRequest( PROJECT_URI ).method( "GET" ).accept( "application/json" ).send();
		checkResponse(response, 200, "Retrieval of published projects", monitor.split(3));
		try (InputStream is = response.getInputStream()) {
			ProjectListV9 req = PROJECTS_DESERIALIZER.read( is, "Projects" );
			monitor.worked(1);
			// Returns an unmodifiable view over the deserialized list rather than the list itself.
			return Collections.unmodifiableList(req.projects);
		} catch (IOException iox){
			// rethrow unchanged
			throw iox;
		} catch (Exception ex) {
			// convert
			throw new IOException("Unexpected response from server", ex);
		}
	}
		
	@Override
	public String postProject(String name, IProgressMonitor pm) throws IOException {
		UploadedProjectV9 pub = new UploadedProjectV9();
		pub.name = name;
		
		IServerResponse response = qsInstance.createRequest( PROJECT_URI )
										.method("POST")
										.contentType("application/json")
										.content(os -> PROJECT_SERIALIZER.write(pub , os, false))
										.send();
		// A 201 is required, and the new project's location is read from the Location header and
		// returned unchanged.
		checkResponse(response, 201, "Project publication", pm);
    	
		String location = response.getHeaderField( "Location" );
		return location;
	}

	@Override
	public String getResultLocation(String projectId, String resultId) {
		// The project id is ignored; the path starts with "/" and holds only the result id, e.g.
		// "r1" gives "/results/registry/results/r1".
		return "/" + RESULTS_URI + "/" + resultId;
	}
	
	@Override
	public IPublishedResult getResult(String projectId, String testId, Date startDate, IProgressMonitor pm) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Both bounds are the same millisecond, so the query asks for results starting exactly at
		// startDate, e.g. 1000 gives "?from=1000&to=1000&test.id=T".
		sb.append("?from=").append(startDate.getTime());
		sb.append("&to=").append(startDate.getTime());
		sb.append("&test.id=").append(testId);
		String filterArg = sb.toString();
		
		IServerResponse response = qsInstance.createRequest( RESULTS_URI + filterArg )
				.method("GET")
				.accept("application/json")
				.send();
		checkResponse(response, 200, "Getting filetered results", pm);
		
		try (InputStream is = response.getInputStream()) {
			ResultList ret = RESULTS_DESERIALIZER.read(is, "Results");
			
			pm.worked(1);
			// Only the first match is returned, or null when the server returns an empty list.
			return ret.results.isEmpty() ? null : ret.results.get(0);
		} catch (IOException iox) {
			// rethrow unchanged
			throw iox;
		} catch (Exception ex) {
			// convert
			throw new IOException("Unexpected response from server", ex);
		}
	}
	
	/**
	 * Holds the progress weight of each publish phase and the single SubMonitor that all the
	 * phases split from.
	 */
	protected static class Work {
		public Work() {}

		public int versionCheck = 1;
		public int prepublish;
		public int commit;
		public int cancel;
		public int publishResult;
		public int publishZip;
		
		/**
		 * Only one of commit and cancel runs in postParameter, so only the larger one is counted;
		 * e.g. version 1, prepublish 5, commit 3, cancel 2, result 1, zip 100 gives 1+5+3+1+100 =
		 * 110.
		 */
		private int total() { return versionCheck + prepublish + Math.max(commit, cancel) + publishResult  + publishZip; }
		
		private SubMonitor monitor;
		
		/**
		 * Must be called before any other method, since monitor is null until then; createWork
		 * does this.
		 */
		public void initialize(IProgressMonitor pm) {
			this.monitor = SubMonitor.convert(pm, total());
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
		
		/**
		 * Reports progress with worked rather than split, because it runs as the status-check
		 * callback and not as a separate phase.
		 */
		public void resultPublished() {
			monitor.worked(publishResult);
		}
		
		/**
		 * Marks all remaining work as done, whichever phases were skipped.
		 */
		public void complete() {
			this.monitor.setWorkRemaining(0);
		}
	}
	
	private static Work createWork(IReportDetails reportDetails, IProgressMonitor pm) {
		Work work = new Work();
		// Only the result post always has weight; prepublish, commit and cancel come from reports
		// with actions, and the zip phase gets 100 only for reports with contents. A null report
		// leaves all of these at zero.
		work.publishResult = 1;

		if (reportDetails instanceof IReportDetailsWithActions) {
			IReportDetailsWithActions h = (IReportDetailsWithActions) reportDetails;
			work.prepublish = h.getPrepublishWeight();
			work.commit = h.getCommitWeight();
			work.cancel = h.getCancelWeight();
		}
		if (reportDetails instanceof IReportDetailsWithContents) {
			work.publishZip = 100;
		}
		
		work.initialize(pm);
		return work;
	}
	
	/**
	 * Adds the overwrite flag as a query string, e.g. ("results/registry/results", true) gives
	 * "results/registry/results?overwrite=true".
	 */
	private static String getUri(String base, boolean overwrite) {
		if (overwrite) {
			return base + "?overwrite=true";
		}
			
		return base;
	}
	
	@Override
	public String publishReport(String projectId, String resultId, IReportDetails reportDetails, boolean overwrite, IProgressMonitor pm) throws IOException {
		Work work = createWork(reportDetails, pm);
		
		// A null result means prepublish raised PublishCanceledException. The method then stops
		// before any post, so no commit or cancel is called.
		reportDetails = validateReportDetails(reportDetails, overwrite, work);
		if (reportDetails == null) {
			// publishing canceled, nothing to be done
			// no clean-up necessary.
			return null;
		}
		UploadedReport parameter = buildUpReportParameter(reportDetails);
		// Reports are posted under the result, e.g. resultId "r1" with overwrite gives
		// "results/registry/results/r1/reports?overwrite=true".
		String uri = getUri(RESULTS_URI + "/" + resultId + PUBLISH_REPORTS_PART, overwrite);
		return postParameter(uri, parameter, reportDetails, work);
	}
	
	@Override
	public String publishResult(String projectId, IResultDetails resultDetails, IReportDetails reportDetails, boolean overwrite, IProgressMonitor pm) throws IOException {
		Work work = createWork(reportDetails, pm);
		
		validateResultDetails(resultDetails);
		// A result may be published without a report. The version check is then skipped and the
		// result is posted as plain JSON with no reports list.
		if (reportDetails != null) {
			reportDetails = validateReportDetails(reportDetails, overwrite, work);
			if (reportDetails == null) {
				// publishing canceled, nothing to be done
				return null;
			}
		}
		UploadedResultV9 parameter = buildUpResultParameter(projectId, resultDetails, reportDetails);
		String uri = getUri(RESULTS_URI, overwrite);
		return postParameter(uri, parameter, reportDetails, work);
	}
	
	@Override
	public void updateResult(String projectId, String resultId, IResultUpdateDetails resultUpdateDetails, IProgressMonitor pm) throws IOException {
		validateResultUpdateDetails(resultUpdateDetails);
		
		UploadedResultUpdate parameter = buildUpResultUpdateParameter(resultUpdateDetails);
		String uri = RESULTS_URI + "/" + resultId;
		
		// The update is sent as a PATCH and a 204 is expected; no monitor is given to the status
		// check.
		qsInstance.createRequest(uri)
			.method("PATCH")
			.contentType("application/octet-stream")
			.content(os -> RESULT_UPDATE_SERIALIZER.write(parameter, os))
			.send()
			.expectStatusCode( 204, "Updating result details", null );
	}
	
	/**
	 * For reports with actions, commit runs only after the post returns, and cancel runs on any
	 * Throwable before it is rethrown. Both paths call complete, so the monitor ends fully
	 * consumed.
	 */
	private String postParameter(String uri, Object parameter, IReportDetails reportDetails, Work work) throws IOException {
		if (reportDetails instanceof IReportDetailsWithActions) {
			IReportDetailsWithActions req = (IReportDetailsWithActions) reportDetails;
			String ret;
			try {
				ret =  doPostParameter(uri, parameter, reportDetails, work);
			} catch (Throwable thro) {
				req.cancel(work.cancelMonitor());
				work.complete();
				throw thro;
			}
			req.commit(work.commitMonitor());
			work.complete();
			
			return ret;
		}
		return doPostParameter(uri, parameter, reportDetails, work);
	}

	private String doPostParameter(String uri, Object parameter, IReportDetails reportDetails, Work work) throws IOException {
		IServerRequest conn = qsInstance.createRequest(uri).method("POST");
		
		// Reports with contents are sent as a zip: the serialized parameter goes in as the fixed
		// first entry "mainObject.json", then the report writes its own entries through
		// fillContent.
		if (reportDetails instanceof IReportDetailsWithContents) {
			IReportDetailsWithContents h = (IReportDetailsWithContents) reportDetails;
			conn.contentType("application/octet-stream")
				.content(os -> {
					// Closing the ZipOutputStream writes the zip's central directory and also
					// closes the request stream.
					try (ZipOutputStream zos = new ZipOutputStream(os)) {
						//main json object
						zos.putNextEntry(new ZipEntry( "mainObject.json" ));
						RESULT_SERIALIZER.write(parameter, zos, false);
						zos.closeEntry();
						// content
						h.fillContent(zos, work.publishZipMonitor());
					}
				});
		} else {
			conn.contentType("application/json").content(os -> RESULT_SERIALIZER.write(parameter, os, false));
		}
				
		IServerResponse response = conn.send();
		// Each kind of publish expects 201; resultPublished is passed as the callback of the
		// status check, and the Location header is returned as the new resource's location.
		response.expectStatusCode( 201, "Session publication", () -> work.resultPublished() );

		String location = response.getHeaderField( "Location" );
		return location;
	}
	
	/**
	 * Requires a non-null start date, since its time is read directly; it is sent as epoch
	 * milliseconds.
	 */
	private static UploadedResultV9 buildUpResultParameter(String projectId, IResultDetails resultDetails, IReportDetails reportDetails) {
		UploadedResultV9 ret = new UploadedResultV9();
		ret.project_id = projectId;

		ret.test = buildUpTestParameter(resultDetails);
		ret.tags = resultDetails.getTags();
		ret.name = resultDetails.getName();
		ret.status = resultDetails.getStatus();
		ret.startDate = resultDetails.getStartDate().getTime();
		ret.duration = resultDetails.getDuration();
		ret.verdict = resultDetails.getVerdict();
		
		// The result carries at most one report, wrapped in a singleton list, or null when no
		// report details are given.
		ret.reports = (reportDetails == null) ? null : Collections.singletonList( buildUpReportParameter(reportDetails) );
		
		return ret;
	}
	
	private static UploadedTest buildUpTestParameter(IResultDetails resd) {
		UploadedTest t = new UploadedTest();
		
		t.name = resd.getTestName();
		t.id = resd.getTestId();
		t.type = resd.getTestType();
		
		return t;
	}
	
	private static UploadedReport buildUpReportParameter(IReportDetails r) {
		UploadedReport p = new UploadedReport();
		p.name = r.getReportName();
		p.contentType = r.getContentType();
		p.href = r.getReportHRef();
		return p;
	}
	
	/**
	 * Only non-null parts of the update are mapped. A null start date leaves startDate unset, and
	 * the tags descriptor is created only when added or removed tags exist, with each set copied
	 * into a list.
	 */
	private static UploadedResultUpdate buildUpResultUpdateParameter(IResultUpdateDetails details) {
		UploadedResultUpdate update = new UploadedResultUpdate();
		
		// map startDate if not null
		Date startDate = details.getStartDate();
		if (startDate != null) {
			update.startDate = startDate.getTime();
		}
		
		// map the other properties
		update.duration = details.getDuration();
		update.status = details.getStatus();
		update.verdict = details.getVerdict();
		
		// map the tags and get the added and removed tags
		Set<String> addedTags = details.getAddedTags();
		Set<String> removedTags = details.getRemovedTags();
		if (addedTags != null || removedTags != null) {
			update.tags = new UploadedResultUpdate.TagsUpdateDescriptor();
			if (addedTags != null) {
				update.tags.add = new ArrayList<>(addedTags);
			}
			if (removedTags != null) {
				update.tags.remove = new ArrayList<>(removedTags);
			}
		}
		return update;
	}

	private static String readToString(InputStream is) throws IOException {
		BufferedInputStream bufferedStream = new BufferedInputStream(is);
		BufferedReader br = new BufferedReader(new InputStreamReader(bufferedStream));
		StringBuilder sb = new StringBuilder();
        String inputLine = null;
        while ( (inputLine = br.readLine()) != null) {
            sb.append(inputLine);
        }
        
        return sb.toString();
	}
	
	private void validateResultDetails(IResultDetails resultDetails) {
		// TODO: verify result details
	}
	
	private void validateResultUpdateDetails(IResultUpdateDetails resultUpdateDetails) {
		// TODO: verify result update details

	}
	
	/**
	 * Asks the server which versions of the report's content type it supports. Unsupported types
	 * or versions throw IllegalArgumentException, and a null return means prepublish canceled the
	 * publish.
	 */
	private IReportDetails validateReportDetails(IReportDetails reportDetails, boolean overwrite, Work work) throws IOException {
		IVersion version = getVersion( work.versionCheckMonitor() );
		int usedVersion;

		IVersion.IContentType support = version.getContentTypeSupport(reportDetails.getContentType());
		if (support == null) {
			throw new IllegalArgumentException("Unsupported content type");
		}
		// A result of -1 means no acceptable version. Any other value that differs from the
		// report's own version swaps in that alternate, e.g. a version-3 report on a server that
		// chooses 2 becomes getAlternateVersion(2).
		usedVersion = support.getOptimalVersion(reportDetails.getContentVersion(), reportDetails.getMinAlternateVersion());
		if (usedVersion == -1) {
			throw new IllegalArgumentException("Unsupported content type version");
		}
		if (usedVersion != reportDetails.getContentVersion()) {
			reportDetails = reportDetails.getAlternateVersion(usedVersion);
		}
		// Prepublish runs on the swapped-in alternate, when there is one, and gets a ServerContext
		// tied to this instance.
		if (reportDetails instanceof IReportDetailsWithActions) {
			ServerContext server = new ServerContext();
			try {
				((IReportDetailsWithActions) reportDetails).prepublish(server, overwrite, work.prepublishMonitor());
			} catch (PublishCanceledException ex) {
				return null;
			}
		}
		// The href is checked last, on the details that will actually be posted.
		if (reportDetails.getReportHRef().isEmpty()) {
			throw new IllegalArgumentException("Invalid empty href");
		}
		return reportDetails;
	}

	/**
	 * Gives prepublish access to this registry's server instance and version, and reports a null
	 * project id.
	 */
	private class ServerContext implements IResultsRegistryServer {
		public ServerContext() {
		}

		@Override
		public ServerInstance getInstance() {
			return qsInstance;
		}

		@Override
		public String getProjectId() {
			return null;
		}
		
		@Override
		public IVersion getVersion() {
			// A URInstance supplies its version directly; for any other instance a request is
			// made, and a failure gives null instead of an exception.
			if (qsInstance instanceof URInstance) {
				return ((URInstance)qsInstance).getTestVersion();
			}
			
			try {
				return ResultsRegistryV9.this.getVersion(null);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				return null;
			}
		}
	}

	@Override
	public void deleteResult(String projectId, String testId, IProgressMonitor pm) throws IOException {
		// The id passed as testId is used as the result id in the path, and a 204 is expected.
		IServerResponse response = qsInstance.createRequest( RESULTS_URI + "/" + testId)
										.method("DELETE")
										.send();
		checkResponse(response, 204, "Result deletion", pm);
	}

	@Override
	public IPublishedResult getResult(String projectId, String resultId, String locale, IProgressMonitor pm)
			throws IOException {
		IServerRequest conn = qsInstance
				.createRequest(RESULTS_URI + "/" + resultId)
				.method("GET")
				.accept("application/json");
		// The locale is optional and, when given, is sent as the Accept-Language header.
		if (locale != null) {
			conn.acceptLanguage(locale);
		}
		IServerResponse response = conn.send();

		checkResponse(response, 200, "Getting result", pm);

		try (InputStream is = response.getInputStream()) {
			PublishedResult ret = RESULTS_DESERIALIZER.read(is, "PublishedResult");
			pm.worked(1);
			return ret;
		} catch (IOException iox) {
			// rethrow unchanged
			throw iox;
		} catch (Exception ex) {
			// convert
			throw new IOException("Unexpected response from server", ex);
		}
	}
}
