/*
 * Stand-in for the host workbench's test suite facade: the test or schedule that a run executes.
 */
package org.eclipse.hyades.models.common.facades.behavioral;

public interface ITestSuite {
	/** The kind of test, such as "com.ibm.rational.test.common.schedule.Schedule". */
	String getType();
}
