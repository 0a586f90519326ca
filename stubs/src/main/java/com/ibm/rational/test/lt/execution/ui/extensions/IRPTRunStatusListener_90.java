/*
 * Stand-in for the host's run status listener contract: told of the run before its status
 * changes arrive as property changes (new value "DONE" at the end).
 */
package com.ibm.rational.test.lt.execution.ui.extensions;

import java.beans.PropertyChangeListener;

import com.ibm.rational.test.lt.execution.ui.controllers.ExecutionControllerData;

public interface IRPTRunStatusListener_90 extends PropertyChangeListener {

	boolean isEnabled();

	void setExecutionInfo(ExecutionControllerData info);
}
