package com.hcl.test.qs.resultsregistry;

import java.util.Date;
import java.util.List;

/**
 * Represents a result that has been published.
 * <p>
 * This class should be implemented by the provider of a publishable result.
 */
public interface IPublishedResult {

	/** The unique id of the result. */
	public String getId();

	/**
	 * The project that was published.
	 */
	public IPublishedProject getProject();

	/**
	 * A short, standardized name for the test (equal to testName by default).
	 */
	public String getName();

	/**
	 * The name of the test that was run.
	 */
	public String getTestName();

	/**
	 * An identifier for the test run, may or may not be a custom identifier
	 * depending on how the test is run.
	 */
	public String getTestId();

	/** The resource type of the test. */
	public String getTestType();

	/** The tags assigned to this result. */
	public List<String> getTags();

	/** When the test started. */
	public Date getStartDate();

	/**
	 * The duration of the full test.
	 * 
	 * @return The duration, in milliseconds.
	 */
	public long getDuration();

	/** The overall test verdict. */
	public ResultVerdict getVerdict();

	/** The status from executing the test. */
	public ResultStatus getStatus();

	/** Reports that have been published. */
	public List<IPublishedReport> getReports();

}
