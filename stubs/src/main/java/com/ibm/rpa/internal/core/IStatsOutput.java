/*
 * Stand-in for the host workbench's statistics output of a run: its live statistics and the
 * properties of its statistics session.
 */
package com.ibm.rpa.internal.core;

import com.ibm.rational.test.lt.execution.stats.core.session.ILiveStatsData;

public interface IStatsOutput {
	ILiveStatsData getStatsSessionData();

	void setStatsSessionProperty(String name, Object value);
}
