/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the JSON list of datasets that the server answers a look-up with.
 */
package com.hcl.products.onetest.datasets.model;

import java.util.List;

public class DatasetList {

	private List<Dataset> data;

	public List<Dataset> getData() {
		return data;
	}
}
