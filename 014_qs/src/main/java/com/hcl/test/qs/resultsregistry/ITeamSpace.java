package com.hcl.test.qs.resultsregistry;

/**
 * Read-only accessors for a team space's id, display name and slug.
 */
public interface ITeamSpace {
	String getId();
	String getDisplayName();
	String getSlug();
}
