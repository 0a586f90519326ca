/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the JSON body that adds rows at a row number (from 1), after
 * deleting deleteCount rows there.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.util.List;

@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class AddRowsBody {

	private final int rowNumber;
	private final int deleteCount;
	private final List<List<String>> rowContent;

	public AddRowsBody(int rowNumber, int deleteCount, List<List<String>> rowContent) {
		this.rowNumber = rowNumber;
		this.deleteCount = deleteCount;
		this.rowContent = rowContent;
	}
}
