/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the error of a dataset operation, a message and its detail.
 */
package com.hcl.products.onetest.datasets;

public class DataSetException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataSetException(String message, String detail) {
		super(detail == null || detail.isEmpty() ? message : message + ": " + detail);
	}
}
