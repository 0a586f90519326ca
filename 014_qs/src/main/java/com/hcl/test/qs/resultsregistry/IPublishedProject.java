/*
 * Read-only project view; space id and team space default to null.
 */
package com.hcl.test.qs.resultsregistry;

import com.hcl.test.qs.internal.resultsregistry.TeamSpace;

public interface IPublishedProject {
	String getName();
	String getId();
	default String getSpaceId() {
		return null;
	}
	default TeamSpace getTeamSpace() {
		return null;
	}
}
