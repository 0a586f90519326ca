package com.hcl.test.qs.resultsregistry;

/**
 * Represents a project that has already been published so has defined name and
 * id.
 */
public interface IPublishedProject {

	/** The name of the project. */
	public String getName();

	/** The id or uuid of the project. */
	public String getId();

}
