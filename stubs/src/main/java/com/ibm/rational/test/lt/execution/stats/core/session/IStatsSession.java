/*
 * Stand-in for the host's statistics session of a run: names the workspace paths of its assets,
 * such as "testLog".
 */
package com.ibm.rational.test.lt.execution.stats.core.session;

public interface IStatsSession extends AutoCloseable {

	String getAssetPath(String asset);

	@Override
	void close();
}
