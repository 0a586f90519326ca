/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: a row made from the values of a CSV line, where the metadata's texts
 * that stand for null or for the empty string are replaced.
 */
package com.hcl.products.onetest.datasets.csv;

import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.options.CursorOptions;

import java.util.ArrayList;
import java.util.List;

public class DataSetRowCSV extends DataSetRow {

	/** A row without values (null) has none. */
	public DataSetRowCSV(CursorOptions co, List<String> values, int rowNumber) {
		super(rowNumber, convert(co.getMetadata(), values));
	}

	private static List<String> convert(DataSetMetadata md, List<String> values) {
		List<String> row = new ArrayList<>();
		if (values != null) {
			for (String value : values) {
				if (value.equals(md.getNullReplacement()) || value.isEmpty() && md.isEmptyStringIsNull()) {
					value = null;
				} else if (value.equals(md.getEmptyStringReplacement())) {
					value = "";
				}
				row.add(value);
			}
		}
		return row;
	}
}
