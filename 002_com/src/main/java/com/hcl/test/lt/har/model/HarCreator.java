/*
 * Holds the creator's name, filled through the annotated setter; null until set.
 */
package com.hcl.test.lt.har.model;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * The application that wrote the HAR file.
 */
@SuppressWarnings("nls")
@SerializableType
public class HarCreator {

	private String name;

	public String getName() {
		return name;
	}

	@Attribute("name")
	public void setName(String name) {
		this.name = name;
	}

}
