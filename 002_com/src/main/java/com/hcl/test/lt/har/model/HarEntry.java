/*
 * Data holder for one HAR entry: each @Attribute annotation ties a setter to the attribute of that
 * name, and each getter returns what was set, or null for a value never set.
 */
package com.hcl.test.lt.har.model;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * One recorded request and its response; times are in milliseconds.
 */
@SuppressWarnings("nls")
@SerializableType
public class HarEntry {

	/**
	 * Kept as the text from the file; nothing here parses it into a date.
	 */
	private String startedDateTime;

	/**
	 * Boxed, so an entry with no time reads as null rather than 0.
	 */
	private Double time;

	private HarTimings timings;

	private String connection;

	/**
	 * Request and response are held as nested objects, not as text.
	 */
	private HarRequest request;

	private HarResponse response;

	/**
	 * Stored as given; no address format is checked here.
	 */
	private String serverIPAddress;

	public String getStartedDateTime() {
		return startedDateTime;
	}

	@Attribute("startedDateTime")
	public void setStartedDateTime(String startedDateTime) {
		this.startedDateTime = startedDateTime;
	}

	public Double getTime() {
		return time;
	}

	@Attribute("time")
	public void setTime(Double time) {
		this.time = time;
	}

	public HarTimings getTimings() {
		return timings;
	}

	@Attribute("timings")
	public void setTimings(HarTimings timings) {
		this.timings = timings;
	}

	public String getConnection() {
		return connection;
	}

	@Attribute("connection")
	public void setConnection(String connection) {
		this.connection = connection;
	}

	public HarRequest getRequest() {
		return request;
	}

	@Attribute("request")
	public void setRequest(HarRequest request) {
		this.request = request;
	}

	public HarResponse getResponse() {
		return response;
	}

	@Attribute("response")
	public void setResponse(HarResponse response) {
		this.response = response;
	}

	public String getServerIPAddress() {
		return serverIPAddress;
	}

	@Attribute("serverIPAddress")
	public void setServerIPAddress(String serverIPAddress) {
		this.serverIPAddress = serverIPAddress;
	}

}
