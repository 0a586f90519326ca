/*
 * Client for a results registry server over HTTP: it reads the server's version info, lists and
 * creates projects, looks up and deletes results, and publishes results and reports. Publishing
 * has a fixed order of steps. createWork sizes one shared progress monitor. validateReportDetails
 * asks the server which content versions it supports, may switch to an alternate version, and runs
 * prepublish. The JSON body is then built, and postParameter wraps doPostParameter so that
 * action-capable details are committed on success or cancelled on failure. doPostParameter sends
 * either plain JSON or a zip whose first entry holds that JSON, followed by the report's own
 * content.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IPublishedResult;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithActions;
import com.hcl.test.qs.resultsregistry.IReportDetailsWithContents;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.IVersion;
import com.hcl.test.qs.util.ServerUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ResultsRegistry implements IResultsRegistry {

    /**
     * Paths relative to the server instance; the results path also gets a query filter, a result
     * id or the reports suffix appended to it.
     */
    private static final String RESULTS_URI = "results/registry/results";
    private static final String PROJECT_URI = "results/registry/projects";
    private static final String VERSION_URI = "results/registry/version";
    private static final String PUBLISH_REPORTS_PART = "/reports";

    /**
     * Creates the connection for every request in this class.
     */
    private final ServerInstance qsInstance;

    public ResultsRegistry(ServerInstance qsInstance) {
        this.qsInstance = qsInstance;
    }

    /**
     * Gives the response check one unit of the caller's monitor; the callback marks that unit
     * worked.
     */
    private static void checkResponse(HttpURLConnection conn, int expectedCode, String task, IProgressMonitor pm)
            throws IOException {
        SubMonitor monitor = SubMonitor.convert(pm, 1);
        ServerUtil.checkResponse(conn, expectedCode, task, () -> monitor.worked(1));

    }

    @Override
    public IVersion getVersion(IProgressMonitor pm) throws IOException {
        // A single unit, all of which goes to the response check.
        SubMonitor monitor = SubMonitor.convert(pm, 1);
        HttpURLConnection conn = qsInstance.createConnection(VERSION_URI);
        conn.setRequestMethod("GET");
        conn.setDoOutput(true);

        // The status is checked against 200 before the body is parsed.
        checkResponse(conn, HttpURLConnection.HTTP_OK, "Retrieval of version ", monitor.split(1));

        // try-with-resources closes the reader once the JSON body has been turned into a Version.
        try (InputStreamReader reader = new InputStreamReader(conn.getInputStream())) {
            JSONObject response = JSONObject.parse(reader);

            return new Version(response);
        }
    }

    @Override
    public List<IPublishedProject> getPublishedProjects(IProgressMonitor pm) throws IOException {
        // Four units: three for sending and checking the request, one once the body has been
        // parsed.
        SubMonitor monitor = SubMonitor.convert(pm, 4);
        List<IPublishedProject> ret = new ArrayList<>();

        // Adding the URL which we want to invoke on the server
        HttpURLConnection conn = qsInstance.createConnection(PROJECT_URI);
        conn.setRequestMethod("GET");
        conn.setDoOutput(true);

        checkResponse(conn, HttpURLConnection.HTTP_OK, "Retrieval of published projects", monitor.split(3));

        // Read with the platform default charset, unlike getResult, which decodes as UTF-8.
        JSONObject receivedProjects = JSONObject.parse(new InputStreamReader(conn.getInputStream()));

        // Check the project
        JSONArray a = (JSONArray) receivedProjects.get("projects");
        // A body without a "projects" key counts as a malformed response; array entries that are
        // not JSON objects are skipped.
        if (a == null) {
            throw new IOException("Unexpected response from server");
        }
        for (Object o : a) {
            if (o instanceof JSONObject) {
                JSONObject jsonProject = (JSONObject) o;
                ret.add(new PublishedProject(jsonProject));
            }
        }

        monitor.worked(1);

        return ret;
    }

    @Override
    public String postProject(String name, IProgressMonitor pm) throws IOException {
        // The request body is just {"name": name}.
        JSONObject project = new JSONObject();
        project.put("name", name);

        HttpURLConnection conn = qsInstance.createConnection(PROJECT_URI);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");

        // The body must be written and the stream closed before checkResponse, because
        // HttpURLConnection only has a status once the request has been sent.
        OutputStream os = conn.getOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
        writer.write(project.toString());
        writer.flush();
        os.close();

        // Expects 201 Created; the Location header gives the new project's URI, and getHeaderField
        // returns null if the header is absent.
        checkResponse(conn, HttpURLConnection.HTTP_CREATED, "Project publication", pm);

        String location = conn.getHeaderField("Location");
        return location;
    }

    @Override
    public IPublishedResult getResult(String testId, Date startDate, IProgressMonitor pm) throws IOException {
        // filter on the exact start date and the test id
        String filterArg = new StringBuilder().append("?from=").append(startDate.getTime()).append("&to=")
                .append(startDate.getTime()).append("&test.id=").append(URLEncoder.encode(testId, "UTF-8")).toString();

        // Adding the URL which we want to invoke on the server
        HttpURLConnection conn = qsInstance.createConnection(RESULTS_URI + filterArg);
        // from and to are both the start time in epoch milliseconds, so only a result with exactly
        // that start matches. For example, a start of 1000 ms gives "?from=1000&to=1000&test.id="
        // plus the URL-encoded test id.
        conn.setRequestMethod("GET");
        conn.setDoOutput(true);

        checkResponse(conn, HttpURLConnection.HTTP_OK, "Getting filetered results", pm);
        JSONObject receivedResults = JSONObject.parse(new InputStreamReader(conn.getInputStream(), "UTF-8"));

        // Check the results
        JSONArray a = (JSONArray) receivedResults.get("results");
        // Only the first match is returned; an empty array yields null.
        if (a.size() > 0) {
            return new PublishedResult((JSONObject) a.get(0));
        } else {
            return null;
        }
    }

    /**
     * Progress weights for one publish call. total counts only the larger of commit and cancel
     * because just one of them runs. With prepublish 5, commit 3, cancel 2 and a zip of 100, the
     * total is 1+5+3+1+100 = 110.
     */
    static protected class Work {
        public int versionCheck = 1;
        public int prepublish;
        public int commit;
        public int cancel;
        public int publishResult;
        public int publishZip;

        /**
         * Set by initialize, which must run before any split or worked call.
         */
        private SubMonitor monitor;

        private int total() {
            return versionCheck + prepublish + Math.max(commit, cancel) + publishResult + publishZip;
        }

        public void initialize(IProgressMonitor pm) {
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

        /**
         * Uses worked rather than split because it is called from the response-check callback, not
         * handed to a sub-task.
         */
        public void resultPublished() {
            monitor.worked(publishResult);
        }

        /**
         * Uses up whatever is left, for example the unused difference when cancel weighs less than
         * commit, or the whole commit/cancel share on paths that run neither.
         */
        public void complete() {
            monitor.setWorkRemaining(0);
        }
    }

    private static Work createWork(IReportDetails reportDetails, IProgressMonitor pm) {
        Work work = new Work();

        // Always one unit for the server accepting the post.
        work.publishResult = 1;

        // Only action-capable details supply prepublish, commit and cancel weights; otherwise
        // these stay 0.
        if (reportDetails instanceof IReportDetailsWithActions) {
            IReportDetailsWithActions action = (IReportDetailsWithActions) reportDetails;
            work.prepublish = action.getPrepublishWeight();
            work.commit = action.getCommitWeight();
            work.cancel = action.getCancelWeight();
        }

        if (reportDetails instanceof IReportDetailsWithContents) {
            // A zip upload gets a fixed 100 units whatever its size.
            work.publishZip = 100;
        }

        work.initialize(pm);

        return work;
    }

    /**
     * Appends "?overwrite=true" with a literal "?", so callers pass paths that have no query yet.
     */
    private static String getUri(String uri, boolean overwrite) {
        if (overwrite) {
            return new StringBuilder(uri).append("?overwrite=true").toString();
        } else {
            return uri;
        }
    }

    @Override
    public void publishReport(String resultId, IReportDetails reportDetails, boolean overwrite, IProgressMonitor pm)
            throws IOException {
        // Built before validation, because validation already uses the version-check and
        // prepublish splits.
        Work work = createWork(reportDetails, pm);

        // May return a different object (an alternate content version); every later step must use
        // the returned one.
        reportDetails = validateReportDetails(reportDetails, overwrite, work);

        // create parameter for adding test report
        JSONObject parameter = buildUpReportParameter(reportDetails);

        // create URI
        String uri = getUri(RESULTS_URI + "/" + resultId + PUBLISH_REPORTS_PART, overwrite);

        // Posts to results/<resultId>/reports, with the overwrite query when requested.
        postParameter(uri, parameter, reportDetails, work);
    }

    @Override
    public String publishResult(String projectId, IResultDetails resultDetails, IReportDetails reportDetails,
            boolean overwrite, IProgressMonitor pm) throws IOException {
        Work work = createWork(reportDetails, pm);

        validateResultDetails(resultDetails);
        reportDetails = validateReportDetails(reportDetails, overwrite, work);

        // create parameter for creation of test result with test report
        JSONObject parameter = buildUpResultParameter(projectId, resultDetails, reportDetails);

        // create URI
        String uri = getUri(RESULTS_URI, overwrite);

        // Returns the Location header of the created result.
        return postParameter(uri, parameter, reportDetails, work);
    }

    private String postParameter(String uri, JSONObject parameter, IReportDetails reportDetails, Work work)
            throws IOException {
        // For action-capable details, a failed post triggers cancel, and the original error is
        // then rethrown. A successful post triggers commit, which sits outside the try, so a
        // failing commit does not cause cancel.
        if (reportDetails instanceof IReportDetailsWithActions) {
            IReportDetailsWithActions action = (IReportDetailsWithActions) reportDetails;
            String ret;
            try {
                ret = doPostParameter(uri, parameter, reportDetails, work);
            } catch (Throwable t) {
                action.cancel(work.cancelMonitor());
                work.complete();
                throw t;
            }
            action.commit(work.commitMonitor());
            work.complete();
            return ret;
        } else {
            // Plain details have no commit or cancel step.
            return doPostParameter(uri, parameter, reportDetails, work);
        }
    }

    private String doPostParameter(String uri, JSONObject parameter, IReportDetails reportDetails, Work work)
            throws IOException {
        HttpURLConnection conn = qsInstance.createConnection(uri);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);

        if (reportDetails instanceof IReportDetailsWithContents) {
            IReportDetailsWithContents reportDetailsWithContents = (IReportDetailsWithContents) reportDetails;

            // publish a zip
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // The zip's first entry, mainObject.json, carries the JSON parameter; the writer is
            // flushed before closeEntry so those bytes land in that entry. fillContent then adds
            // its own entries to the same stream, and close writes the zip directory and ends the
            // request body.
            ZipOutputStream zos = new ZipOutputStream(conn.getOutputStream());
            OutputStreamWriter writer = new OutputStreamWriter(zos, "UTF-8");
            zos.putNextEntry(new ZipEntry("mainObject.json"));
            writer.write(parameter.toString());
            writer.flush();
            zos.closeEntry();
            reportDetailsWithContents.fillContent(zos, work.publishZipMonitor());
            zos.close();
        } else {
            // publish a simple JSON
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
            writer.write(parameter.toString());
            writer.flush();
            os.close();
        }

        // Expects 201 Created; the callback records the publishResult unit.
        ServerUtil.checkResponse(conn, HttpURLConnection.HTTP_CREATED, "Session publication", () -> work.resultPublished());

        String location = conn.getHeaderField("Location");
        return location;
    }

    private static JSONObject buildUpResultParameter(String projectId, IResultDetails resultDetails,
            IReportDetails reportDetails) {
        // The result JSON holds project_id, a test object (name, id, type), tags, name, status and
        // verdict as strings, startDate in epoch milliseconds, duration, and a reports array with
        // exactly one report.
        JSONObject ret = new JSONObject();

        ret.put("project_id", projectId);

        JSONObject testParameter = new JSONObject();
        testParameter.put("name", resultDetails.getTestName());
        testParameter.put("id", resultDetails.getTestId());
        testParameter.put("type", resultDetails.getTestType());
        ret.put("test", testParameter);

        JSONArray tagsParameter = new JSONArray();
        tagsParameter.addAll(resultDetails.getTags());
        ret.put("tags", tagsParameter);

        ret.put("name", resultDetails.getName());
        ret.put("status", resultDetails.getStatus().toString());
        ret.put("startDate", resultDetails.getStartDate().getTime());
        ret.put("duration", resultDetails.getDuration());
        ret.put("verdict", resultDetails.getVerdict().toString());

        JSONArray reportParameter = new JSONArray();
        JSONObject rp = buildUpReportParameter(reportDetails);
        reportParameter.add(rp);
        ret.put("reports", reportParameter);

        return ret;
    }

    /**
     * The same report object is used on its own by publishReport and inside the reports array by
     * publishResult.
     */
    private static JSONObject buildUpReportParameter(IReportDetails reportDetails) {
        JSONObject rp = new JSONObject();

        rp.put("name", reportDetails.getReportName());
        rp.put("content-type", reportDetails.getContentType());
        rp.put("href", reportDetails.getReportHRef());

        return rp;
    }

    /**
     * Decodes with the default charset and joins lines with no separator, so line breaks are
     * dropped from the result.
     */
    private static String readToString(InputStream is) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is);
        BufferedReader br = new BufferedReader(new InputStreamReader(bis));

        StringBuffer sb = new StringBuffer();

        String inputLine;
        while ((inputLine = br.readLine()) != null) {
            sb.append(inputLine);
        }

        return sb.toString();
    }

    private void validateResultDetails(IResultDetails resultDetails) {
        // TODO: Check result details.
    }

    private IReportDetails validateReportDetails(IReportDetails reportDetails, boolean overwrite, Work work)
            throws IOException {
        // Check the content version
        IVersion version = getVersion(work.versionCheckMonitor());

        // No support entry for the content type is reported as IllegalArgumentException, not
        // IOException.
        IVersion.IContentType support = version.getContentTypeSupport(reportDetails.getContentType());
        if (support == null) {
            throw new IllegalArgumentException("Unsupported content type");
        }

        // getOptimalVersion returns -1 when no version between the requested one and the minimum
        // alternate is usable. Any other value that differs from the requested version swaps in
        // the matching alternate details.
        int usedVersion = support.getOptimalVersion(reportDetails.getContentVersion(),
                reportDetails.getMinAlternateVersion());
        if (usedVersion == -1) {
            throw new IllegalArgumentException("Unsupported content type version");
        } else if (usedVersion != reportDetails.getContentVersion()) {
            reportDetails = reportDetails.getAlternateVersion(usedVersion);
        }

        // Check if it requires prepublish
        if (reportDetails instanceof IReportDetailsWithActions) {
            ((IReportDetailsWithActions) reportDetails).prepublish(qsInstance, overwrite, work.prepublishMonitor());
        }

        // The href is checked only after prepublish has run, so the value tested is the one
        // present after that step.
        if (reportDetails.getReportHRef().isEmpty()) {
            throw new IllegalArgumentException("Invalid empty href");
        }

        return reportDetails;
    }

    @Override
    public void deleteResult(String testId, IProgressMonitor pm) throws IOException {
        // Adding the URL which we want to invoke on the server
        HttpURLConnection conn = qsInstance.createConnection(RESULTS_URI + "/" + testId);
        // The id is appended as a path segment; a success is 204 No Content, so no body is read.
        conn.setRequestMethod("DELETE");

        checkResponse(conn, HttpURLConnection.HTTP_NO_CONTENT, "Result deletion", pm);
    }
}
