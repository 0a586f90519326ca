/*
 * Serializable description of the test a result came from, held by UploadedResultV9's test field;
 * all four fields are string attributes.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

@SerializableType
@SuppressWarnings("nls")
public class UploadedTest {

	@Attribute
	public String name;
	
	@Attribute
	public String id;
	
	@Attribute
	public String type;
	
	@Attribute
	public String contributor;
}
