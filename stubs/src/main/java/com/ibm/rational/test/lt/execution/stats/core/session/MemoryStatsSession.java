/*
 * Stand-in for the host workbench's statistics session of a run: keeps its stores and session
 * properties in memory, for the host example and the tests to read.
 */
package com.ibm.rational.test.lt.execution.stats.core.session;

import com.ibm.rational.test.lt.execution.stats.store.write.IWritableRawStatsStore;
import com.ibm.rational.test.lt.execution.stats.store.write.MemoryStatsStore;
import com.ibm.rpa.internal.core.IStatsOutput;

import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryStatsSession implements IStatsOutput, ILiveStatsData {
	private final Map<String, MemoryStatsStore> stores = new LinkedHashMap<>();
	private final Map<String, Object> properties = new LinkedHashMap<>();

	@Override
	public ILiveStatsData getStatsSessionData() {
		return this;
	}

	@Override
	public void setStatsSessionProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Map<String, Object> getStatsSessionProperties() {
		return properties;
	}

	@Override
	public synchronized IWritableRawStatsStore createWriter(String name, String type, Map<String, String> tags,
			long timeOffset, boolean live) {
		MemoryStatsStore store = new MemoryStatsStore(type, tags, timeOffset);
		stores.put(name, store);
		return store;
	}

	/** The stores created so far, by name. */
	public synchronized Map<String, MemoryStatsStore> getStores() {
		return new LinkedHashMap<>(stores);
	}
}
