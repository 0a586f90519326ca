/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the order in which a cursor walks the rows of a dataset.
 */
package com.hcl.products.onetest.datasets;

public interface IRowAccessAlgorithm {

	/** Starts again from the first row. */
	void reset();

	/** The index, from 0, of the next row, or -1 when there is none. */
	int next();
}
