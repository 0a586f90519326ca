package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * Body of a project creation on a version 9 registry.
 */
@SerializableType
@SuppressWarnings("nls")
public class UploadedProjectV9 {

	@Attribute
	public String name;
}
