/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: a cursor over the rows of a dataset.
 */
package com.hcl.products.onetest.datasets;

import com.hcl.products.onetest.datasets.options.CursorOptions;

import java.util.List;

public interface IDataSetCursor {

	CursorOptions getCursorOptions();

	DataSetMetadata getCursorMetadata();

	/** The rows fromRow to toRow (numbered from 1, both included); those out of the dataset are left out. */
	List<DataSetRow> getRows(int fromRow, int toRow) throws DataSetException;

	/** The next row in the order of the dataset's row iterator, or null at the end. */
	DataSetRow next() throws DataSetException;
}
