package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * Data holder for one report of an uploaded result, or for a report published on its own.
 */
@SerializableType
@SuppressWarnings("nls")
public class UploadedReport {

	@Attribute
	public String name;

	@Attribute(value = "content-type")
	public String contentType;

	@Attribute
	public String href;
}
