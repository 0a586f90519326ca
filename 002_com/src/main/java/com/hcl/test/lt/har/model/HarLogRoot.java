/*
 * Holds the top-level "log" object of a HAR document, which the JSON deserializer fills through
 * the annotated setter.
 */
package com.hcl.test.lt.har.model;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

@SuppressWarnings("nls")
@SerializableType
public class HarLogRoot {

	private HarLog log;

	public HarLog getLog() {
		return log;
	}

	@Attribute("log")
	public void setLog(HarLog log) {
		this.log = log;
	}

}
