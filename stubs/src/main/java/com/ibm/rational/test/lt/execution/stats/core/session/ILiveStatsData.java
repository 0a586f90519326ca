/*
 * Stand-in for the host workbench's statistics of a running test: creates one store per writer.
 */
package com.ibm.rational.test.lt.execution.stats.core.session;

import com.ibm.rational.test.lt.execution.stats.PersistenceException;
import com.ibm.rational.test.lt.execution.stats.store.write.IWritableRawStatsStore;

import java.util.Map;

public interface ILiveStatsData {
	/**
	 * @param name the name of the store (a location)
	 * @param type the kind of data written
	 * @param tags the store's descriptive tags
	 * @param timeOffset milliseconds to take off the writer's timestamps to get the local clock
	 * @param live whether readers follow the store as it is written
	 */
	IWritableRawStatsStore createWriter(String name, String type, Map<String, String> tags, long timeOffset,
			boolean live) throws PersistenceException;
}
