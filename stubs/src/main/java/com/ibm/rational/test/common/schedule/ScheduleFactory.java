/*
 * Stand-in for the host workbench's schedule factory: the schedule of a test suite and resource
 * requirements.
 */
package com.ibm.rational.test.common.schedule;

import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;

public class ScheduleFactory {
	public static final ScheduleFactory eINSTANCE = new ScheduleFactory();

	/** The schedules of this stand-in are their own test suites. */
	public CommonSchedule loadCommonSchedule(ITestSuite suite) {
		return (CommonSchedule) suite;
	}

	public RequirementResource createRequirementResource() {
		return new RequirementResource();
	}
}
