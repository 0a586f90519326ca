/*
 * Keeps only the text of a request body, filled through the setter bound to "text" and null until
 * that setter runs.
 */
package com.hcl.test.lt.har.model;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * The body sent with a request.
 */
@SuppressWarnings("nls")
@SerializableType
public class HarPostData {

	private String text;

	public String getText() {
		return text;
	}

	@Attribute("text")
	public void setText(String text) {
		this.text = text;
	}

}
