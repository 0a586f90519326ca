/*
 * Stand-in for the host workbench's statistics store: keeps the observations of each counter in
 * memory, by counter path ("folder/.../counter") and local time.
 */
package com.ibm.rational.test.lt.execution.stats.store.write;

import com.ibm.rational.test.lt.execution.stats.PersistenceException;
import com.ibm.rational.test.lt.execution.stats.descriptor.definition.AggregationType;
import com.ibm.rational.test.lt.execution.stats.store.value.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryStatsStore implements IWritableRawStatsStore {
	private final String type;
	private final Map<String, String> tags;
	private final long timeOffset;
	private final Map<String, Map<Long, Value>> observations = new LinkedHashMap<>();
	private boolean closed;

	public MemoryStatsStore(String type, Map<String, String> tags, long timeOffset) {
		this.type = type;
		this.tags = tags;
		this.timeOffset = timeOffset;
	}

	private static class Folder implements ICounterFolderHandle {
		final String path;

		Folder(ICounterFolderHandle parent, String name) {
			this.path = parent == null ? name : ((Folder) parent).path + "/" + name;
		}
	}

	private static class Counter implements ICounterHandle {
		final String path;

		Counter(String path) {
			this.path = path;
		}

		@Override
		public String toString() {
			return path;
		}
	}

	private static class Dictionary implements IDictionaryHandle {
	}

	private static class Term implements ITermHandle {
		final String label;

		Term(String label) {
			this.label = label;
		}
	}

	private void checkOpen() throws PersistenceException {
		if (closed) {
			throw new PersistenceException("The store is closed", null);
		}
	}

	@Override
	public synchronized ICounterFolderHandle addCounterFolder(String name, ICounterFolderHandle parent)
			throws PersistenceException {
		checkOpen();
		return new Folder(parent, name);
	}

	@Override
	public ICounterFolderHandle addCounterFolder(ITermHandle term, ICounterFolderHandle parent)
			throws PersistenceException {
		return addCounterFolder(((Term) term).label, parent);
	}

	@Override
	public synchronized ICounterHandle addCounter(String name, AggregationType aggregationType,
			ICounterFolderHandle folder) throws PersistenceException {
		checkOpen();
		Counter counter = new Counter(new Folder(folder, name).path);
		observations.putIfAbsent(counter.path, new LinkedHashMap<>());
		return counter;
	}

	@Override
	public ICounterHandle addCounter(ITermHandle term, AggregationType aggregationType, ICounterFolderHandle folder)
			throws PersistenceException {
		return addCounter(((Term) term).label, aggregationType, folder);
	}

	@Override
	public synchronized IDictionaryHandle addDictionary(String name, IDictionaryHandle parent)
			throws PersistenceException {
		checkOpen();
		return new Dictionary();
	}

	@Override
	public synchronized ITermHandle addTerm(String label, IDictionaryHandle dictionary, ITermHandle parent)
			throws PersistenceException {
		checkOpen();
		return new Term(label);
	}

	@Override
	public synchronized void addObservation(long timestamp, Value value, ICounterHandle counter)
			throws PersistenceException {
		checkOpen();
		observations.get(((Counter) counter).path).put(timestamp - timeOffset, value);
	}

	@Override
	public synchronized void close() {
		closed = true;
	}

	public String getType() {
		return type;
	}

	public Map<String, String> getTags() {
		return tags;
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	/** The observations of each counter, by counter path, then by local time. */
	public synchronized Map<String, Map<Long, Value>> getObservations() {
		Map<String, Map<Long, Value>> copy = new LinkedHashMap<>();
		observations.forEach((path, values) -> copy.put(path, new LinkedHashMap<>(values)));
		return copy;
	}
}
