/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the JSON body that replaces rows, their numbers (from 1) and contents.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.util.List;

@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class RowList {

	private final List<Integer> rowNumbers;
	private final List<List<String>> rowContent;

	public RowList(List<Integer> rowNumbers, List<List<String>> rowContent) {
		this.rowNumbers = rowNumbers;
		this.rowContent = rowContent;
	}
}
