/*
 * Contract for a results registry client: a version query, URLs for project and result pages,
 * publishing and updating results and reports, listing and creating projects, and fetching or
 * deleting results. Every method that takes an IProgressMonitor throws IOException; the URL,
 * location and capability methods take neither.
 */
package com.hcl.test.qs.resultsregistry;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IResultsRegistry {
	
	IVersion getVersion(IProgressMonitor monitor) throws IOException;
	
	/** @param project to get the url for */
	URL getResultsPageUrl(IPublishedProject project);
	
	URL getResultPageUrl(IPublishedProject project, String resultId);

	String getResultLocation(String projectId, String resultId);
	
	String publishResult(String projectId, IResultDetails result, IReportDetails report, boolean suppressNotification, IProgressMonitor monitor) throws IOException;
	void updateResult(String projectId, String resultId, IResultUpdateDetails updatedResult, IProgressMonitor monitor) throws IOException;
	String publishReport(String projectId, String resultHRef, IReportDetails report, boolean suppressNotification, IProgressMonitor monitor) throws IOException;
	List<IPublishedProject> getPublishedProjects(IProgressMonitor monitor) throws IOException;
	boolean canCreateProjects();
	String postProject(String project, IProgressMonitor monitor) throws IOException;
	/**
	 * The two overloads locate a result by id plus either a creation date or a timestamp id
	 * string.
	 */
	IPublishedResult getResult(String projectHRef, String id, Date createdOn, IProgressMonitor monitor) throws IOException;
	IPublishedResult getResult(String projectHRef, String id, String timeStampID, IProgressMonitor monitor) throws IOException;
	void deleteResult(String projectHRef, String historyID, IProgressMonitor monitor) throws IOException;
	int getLatestResponseCode();
}
