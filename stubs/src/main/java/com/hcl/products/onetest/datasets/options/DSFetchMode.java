/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: whether the server hands out the next row with its content or by its
 * number alone (the test-server stand-in always sends the content). Its names are those of the
 * REST model's FetchModeEnum.
 */
package com.hcl.products.onetest.datasets.options;

public enum DSFetchMode {
	ROW_CONTENT, ROW_NUMBER
}
