/*
 * Execution states reported for a result, from SCHEDULED through COMPLETE or CANCELED.
 */
package com.hcl.test.qs.resultsregistry;

public enum ResultStatus {
	COMPLETE,
	COMPLETE_WITH_ERROR,
	STOPPED_BY_USER,
	STOPPED_AUTOMATICALLY,
	INCOMPLETE,
	RUNNING,
	IN_TRANSITION,
	SCHEDULED,
	LAUNCH_FAILED,
	CANCELED,
	STOPPING;
}
