/*
 * Holds the top-level data of a HAR log in four plain fields. Each field is filled through a
 * setter marked with @Attribute under its HAR key, and its getter returns it as stored.
 */
package com.hcl.test.lt.har.model;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.List;

/**
 * The "log" object of a HAR file: who wrote it, with which browser, and the recorded entries.
 */
@SuppressWarnings("nls")
@SerializableType
public class HarLog {

	private HarCreator creator;

	private HarBrowser browser;

	private String version;

	/**
	 * The list passed to setEntries is kept, not copied, so changes made through getEntries show
	 * in this log; it is null until set.
	 */
	private List<HarEntry> entries;

	public HarCreator getCreator() {
		return creator;
	}

	@Attribute("creator")
	public void setCreator(HarCreator creator) {
		this.creator = creator;
	}

	public HarBrowser getBrowser() {
		return browser;
	}

	@Attribute("browser")
	public void setBrowser(HarBrowser browser) {
		this.browser = browser;
	}

	public String getVersion() {
		return version;
	}

	@Attribute("version")
	public void setVersion(String version) {
		this.version = version;
	}

	public List<HarEntry> getEntries() {
		return entries;
	}

	@Attribute("entries")
	public void setEntries(List<HarEntry> entries) {
		this.entries = entries;
	}

}
