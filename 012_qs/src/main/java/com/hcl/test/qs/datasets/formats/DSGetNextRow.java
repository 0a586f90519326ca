/*
 * Serializable type with a single count attribute that defaults to 1.
 */
package com.hcl.test.qs.datasets.formats;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

@SerializableType
public class DSGetNextRow {

	@Attribute
	public int count = 1;

}
