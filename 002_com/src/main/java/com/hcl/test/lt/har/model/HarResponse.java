/*
 * Keeps only the HTTP version string of a response, set through the setter bound to "httpVersion"
 * and null until it runs.
 */
package com.hcl.test.lt.har.model;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * The response of an entry.
 */
@SuppressWarnings("nls")
@SerializableType
public class HarResponse {

	private String httpVersion;

	public String getHttpVersion() {
		return httpVersion;
	}

	@Attribute("httpVersion")
	public void setHttpVersion(String httpVersion) {
		this.httpVersion = httpVersion;
	}

}
