/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the order of a cursor's rows, in turn or at random. Its names are
 * those of the REST model's AccessModeEnum.
 */
package com.hcl.products.onetest.datasets.options;

public enum DSAccessMode {
	SEQUENTIAL, RANDOM
}
