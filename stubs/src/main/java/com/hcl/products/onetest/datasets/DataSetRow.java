/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: one row of a dataset, its number (from 1) and its values.
 */
package com.hcl.products.onetest.datasets;

import java.util.List;

public class DataSetRow {

	private final int rowNumber;
	private final List<String> values;

	protected DataSetRow(int rowNumber, List<String> values) {
		this.rowNumber = rowNumber;
		this.values = values;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public List<String> getValues() {
		return values;
	}
}
