/*
 * Stand-in for the host workbench's statistics store of a cloud run: keeps the observations like
 * the local store and posts the new ones to the remote workbench on each flush.
 */
package com.ibm.rpa.rm.common.utils;

import com.ibm.rational.test.lt.execution.stats.PersistenceException;
import com.ibm.rational.test.lt.execution.stats.store.value.Value;
import com.ibm.rational.test.lt.execution.stats.store.write.ICounterHandle;
import com.ibm.rational.test.lt.execution.stats.store.write.IFlushableWritableRawStatsStore;
import com.ibm.rational.test.lt.execution.stats.store.write.MemoryStatsStore;

import java.io.IOException;
import java.util.Collections;

public class PostRMStatsStore extends MemoryStatsStore implements IFlushableWritableRawStatsStore {
	private final String url;
	private final String location;
	private final StringBuilder pending = new StringBuilder();
	private int pendingCount;

	public PostRMStatsStore(String url, String location) {
		super("rm", Collections.singletonMap("shortname", location), 0L);
		this.url = url;
		this.location = location;
	}

	@Override
	public synchronized void addObservation(long timestamp, Value value, ICounterHandle counter)
			throws PersistenceException {
		super.addObservation(timestamp, value, counter);
		pending.append("&observation").append(pendingCount++).append('=')
				.append(RMPostDataUtil.encode(timestamp + " " + counter + " " + value));
	}

	@Override
	public synchronized void flush() throws PersistenceException {
		if (pendingCount > 0) {
			try {
				RMPostDataUtil.post(url, "location=" + RMPostDataUtil.encode(location) + pending);
			} catch (IOException e) {
				throw new PersistenceException(e.getMessage(), e);
			}
			pending.setLength(0);
			pendingCount = 0;
		}
	}
}
