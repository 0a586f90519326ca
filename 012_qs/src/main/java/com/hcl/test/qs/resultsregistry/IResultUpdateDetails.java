package com.hcl.test.qs.resultsregistry;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Every accessor defaults to null, which means "leave this field unchanged". An implementation
 * overrides only the fields it updates.
 */
public interface IResultUpdateDetails {

	/**
	 * The new start date, or null if it shouldn't be updated
	 */
	public default Date getStartDate() {
		return null;
	}

	/**
	 * The new duration, or null if it shouldn't be updated
	 *
	 * @return The duration, in milliseconds.
	 */
	public default Long getDuration() {
		// This is a boxed Long rather than a long so that null can signal no change.
		return null;
	}

	/**
	 * The new verdict, or null if it shouldn't be updated
	 */
	public default ResultVerdict getVerdict() {
		return null;
	}

	/**
	 * The new status, or null if it shouldn't be updated
	 */
	public default ResultStatus getStatus() {
		return null;
	}

	/**
	 * Tags that should be added to the test (if any), or null if they shouldn't
	 * be updated
	 */
	public default Set<String> getAddedTags() {
		return null;
	}

	/**
	 * Tags that should be removed from the test (if any), or null if they
	 * shouldn't be updated
	 */
	public default Set<String> getRemovedTags() {
		return null;
	}

	/**
	 * list of resources id's that will be updated to a monitoring tag
	 */
	public default List<String> getResourceMonitoringTags() {
		return null;
	}

}
