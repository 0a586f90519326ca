/*
 * Stand-in for the host workbench's time value: a duration in a unit.
 */
package com.ibm.rational.test.common.models.behavior;

import org.eclipse.emf.ecore.EObject;

public interface CBTime extends EObject {
	long getDuration();

	void setDuration(long value);

	CBTimeUnit getUnit();

	void setUnit(CBTimeUnit value);

	long getTimeInMilliseconds();
}
