package com.hcl.test.qs.resultsregistry;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Network operations report connection and server problems as IOException. getLatestResponseCode
 * reflects whichever server operation ran last.
 */
public interface IResultsRegistry {

    /**
     * The version information
     * 
     * @throws IOException
     *             Connection problems
     */
    public IVersion getVersion(IProgressMonitor monitor) throws IOException;

    /**
     * Provides a URL to the results page.
     * 
     * @param project
     *            The project
     * @return A URL that will redirect to the results page on a server or null.
     */
    public URL getResultsPageUrl(String project);

    public URL getResultPageUrl(String project, String result);

    /**
     * IResultsRegistryServer documents that this location, built with its getProjectId(), stays
     * consistent with its instance URI. Passing a project name instead may not match.
     */
    public String getResultLocation(String project, String result);

    /**
     * The actual direct publication of results.
     * 
     * @param project
     * @param result
     * @return the results id
     * @throws IOException
     */
    public String publishResult(String project, IResultDetails result, IReportDetails report, boolean overwrite,
            IProgressMonitor monitor) throws IOException;

    /**
     * Updates an existing test with new run details such as duration, verdict,
     * etc.
     * 
     * @param projectId
     *            the id of the project that contains the test to update.
     * @param testId
     *            the id of the test to update.
     * @param result
     *            the results of the test run to update, this contains only
     *            information that can be changed from it's original value, such
     *            as duration, verdict, and tags.
     * @param monitor
     *            controls the update.
     * @throws IOException
     *             on any communication-related issue that prevents the update.
     */
    public void updateResult(String projectId, String testId, IResultUpdateDetails result, IProgressMonitor monitor)
            throws IOException;

    /**
     * The actual direct publication of a report.
     * 
     * @param project
     * @param result
     * @param report
     * @return the report HRef
     * @throws IOException
     */
    public String publishReport(String project, String result, IReportDetails report, boolean overwrite,
            IProgressMonitor monitor) throws IOException;

    /**
     * @throws IOException
     */
    public List<IPublishedProject> getPublishedProjects(IProgressMonitor monitor) throws IOException;

    public boolean canCreateProjects();

    public String postProject(String project, IProgressMonitor monitor) throws IOException;

    /**
     * This overload finds a result by test name and start time. The next one uses a test id and a
     * result id. A literal null as the third argument is ambiguous between the two and needs a
     * cast.
     */
    public IPublishedResult getResult(String projectId, String testName, Date startTime, IProgressMonitor monitor)
            throws IOException;

    public IPublishedResult getResult(String projectId, String testId, String resultId, IProgressMonitor monitor)
            throws IOException;

    /**
     * Delete the result {@code resultId} contained in the project
     * {@code projectId}
     * 
     * @param projectId
     *            The project containing the result to delete
     * @param resultId
     *            The result to delete
     * @param monitor
     *            The progress monitor
     * @throws IOException
     *             If the result is not found, or any other error happens while
     *             deleting the result
     */
    public void deleteResult(String projectId, String resultId, IProgressMonitor monitor) throws IOException;

    /**
     * @return The latest response code returned from any server operation
     */
    public int getLatestResponseCode();

}
