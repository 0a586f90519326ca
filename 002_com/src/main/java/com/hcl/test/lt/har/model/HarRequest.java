/*
 * Holds the URL and body of one request, each filled through a setter marked with @Attribute under
 * its HAR key.
 */
package com.hcl.test.lt.har.model;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * The request of an entry.
 */
@SuppressWarnings("nls")
@SerializableType
public class HarRequest {

	private String url;

	/**
	 * Null until setPostData runs, so check it before reading its text.
	 */
	private HarPostData postData;

	public String getUrl() {
		return url;
	}

	@Attribute("url")
	public void setUrl(String url) {
		this.url = url;
	}

	public HarPostData getPostData() {
		return postData;
	}

	@Attribute("postData")
	public void setPostData(HarPostData postData) {
		this.postData = postData;
	}

}
