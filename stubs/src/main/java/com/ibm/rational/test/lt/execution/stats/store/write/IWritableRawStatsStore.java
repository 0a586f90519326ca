/*
 * Stand-in for the host workbench's writable statistics store: counters in folders, terms in
 * dictionaries, and observations of counters.
 */
package com.ibm.rational.test.lt.execution.stats.store.write;

import com.ibm.rational.test.lt.execution.stats.PersistenceException;
import com.ibm.rational.test.lt.execution.stats.descriptor.definition.AggregationType;
import com.ibm.rational.test.lt.execution.stats.store.value.Value;

public interface IWritableRawStatsStore {
	ICounterFolderHandle addCounterFolder(String name, ICounterFolderHandle parent) throws PersistenceException;

	ICounterFolderHandle addCounterFolder(ITermHandle term, ICounterFolderHandle parent) throws PersistenceException;

	ICounterHandle addCounter(String name, AggregationType type, ICounterFolderHandle folder)
			throws PersistenceException;

	ICounterHandle addCounter(ITermHandle term, AggregationType type, ICounterFolderHandle folder)
			throws PersistenceException;

	IDictionaryHandle addDictionary(String name, IDictionaryHandle parent) throws PersistenceException;

	ITermHandle addTerm(String label, IDictionaryHandle dictionary, ITermHandle parent) throws PersistenceException;

	void addObservation(long timestamp, Value value, ICounterHandle counter) throws PersistenceException;

	void close() throws PersistenceException;
}
