package com.hcl.test.qs.datasets.formats;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.List;

/**
 * Holds data returned by the server for DS getNextRow.
 */
@SerializableType
public class DSNextRow {
	@Attribute
	public boolean clientVersionIsCurrent;

	@Attribute
	public List<Integer> rowNumbers;

	@Attribute
	public List<List<String>> rowContent;

}
