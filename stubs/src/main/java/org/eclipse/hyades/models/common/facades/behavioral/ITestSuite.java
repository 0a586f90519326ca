/*
 * Stand-in for the host's test suite facade.
 */
package org.eclipse.hyades.models.common.facades.behavioral;

public interface ITestSuite {

	String getId();

	/** The kind of test, such as "com.ibm.rational.test.common.schedule.Schedule". */
	String getType();
}
