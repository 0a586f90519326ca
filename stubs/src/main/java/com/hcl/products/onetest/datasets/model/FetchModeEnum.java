/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the fetch mode of a cursor in the REST model.
 */
package com.hcl.products.onetest.datasets.model;

public enum FetchModeEnum {
	ROW_CONTENT, ROW_NUMBER
}
