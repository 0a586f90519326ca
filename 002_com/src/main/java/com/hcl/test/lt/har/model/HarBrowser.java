package com.hcl.test.lt.har.model;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * The browser that made the recorded requests, when the file names one.
 */
@SuppressWarnings("nls")
@SerializableType
public class HarBrowser {

	private String name;

	public String getName() {
		return name;
	}

	@Attribute("name")
	public void setName(String name) {
		this.name = name;
	}

}
