package com.hcl.test.qs.resultsregistry;

/**
 * A report that has been added to a published result.
 * <p>
 * This class should be implemented by the provider of a publishable result.
 */
public interface IPublishedReport {

	/** The name of the report. */
	public String getName();

	/** The href link or zip content */
	public String getHRef();

	/** The content type of the report. */
	public String getContentType();

}
