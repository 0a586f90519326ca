/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: how a cursor is shared, by no one, by the cursors of one name, or
 * by all of them with the changes saved on release.
 */
package com.hcl.products.onetest.datasets.options;

public enum DSOpenMode {
	PRIVATE, SHARED, SHARED_ALL
}
