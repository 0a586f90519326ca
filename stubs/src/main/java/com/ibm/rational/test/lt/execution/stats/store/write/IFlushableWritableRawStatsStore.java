/*
 * Stand-in for the host workbench's statistics store that sends what it holds on flush.
 */
package com.ibm.rational.test.lt.execution.stats.store.write;

import com.ibm.rational.test.lt.execution.stats.PersistenceException;

public interface IFlushableWritableRawStatsStore extends IWritableRawStatsStore {
	void flush() throws PersistenceException;
}
