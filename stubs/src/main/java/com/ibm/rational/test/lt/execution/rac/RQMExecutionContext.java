/*
 * Stand-in for the host's quality-manager execution context: the run started from the quality
 * manager, null when the run was started in the workbench.
 */
package com.ibm.rational.test.lt.execution.rac;

public class RQMExecutionContext {

	public static Object CURRENT_RUN = null;
}
