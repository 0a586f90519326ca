/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the share mode of a cursor in the REST model.
 */
package com.hcl.products.onetest.datasets.model;

public enum ShareModeEnum {
	PRIVATE, SHARED, SHARED_ALL;

	/** The constant of the given JSON value, which is its name. */
	public static ShareModeEnum fromValue(String value) {
		return valueOf(value);
	}
}
