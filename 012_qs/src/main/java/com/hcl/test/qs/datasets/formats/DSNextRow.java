package com.hcl.test.qs.datasets.formats;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.List;

/**
 * Next-row reply. rowNumbers and rowContent are lists, so one reply may hold several rows.
 */
@SerializableType
public class DSNextRow {

	// indicates whether the client version supplied in the request is current.
	@Attribute
	public boolean clientVersionIsCurrent;

	@Attribute
	public List<Integer> rowNumbers;

	@Attribute
	public List<String> rowContent;

}
