/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the datasets opened in this process, by id.
 */
package com.hcl.products.onetest.datasets;

import java.util.HashMap;
import java.util.Map;

public class DataSetFactory {

	private static final Map<String, DataSet> DATA_SETS = new HashMap<>();

	protected DataSetFactory() {
	}

	/** Callers synchronize on their factory class while they read and fill it. */
	protected static Map<String, DataSet> getDataSets() {
		return DATA_SETS;
	}
}
