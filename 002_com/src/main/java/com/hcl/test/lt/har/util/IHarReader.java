/*
 * Defines what a parsed HAR log exposes: creator and browser metadata, start time, entries,
 * per-entry connection info and a confidence level.
 */
package com.hcl.test.lt.har.util;

import com.hcl.test.lt.har.model.HarEntry;

import java.util.List;

@SuppressWarnings("nls")
public interface IHarReader {

	/**
	 * Upper and lower values for getHarConfidenceLevel.
	 */
	public final static int HAR_GOOD_SUPPORT = 5;
	public final static int HAR_BAD_SUPPORT = 0;

	public long getInitialTime();

	public String getBrowserName();

	public String getCreatorName();

	public String getVersion();

	public List<HarEntry> getEntries();

	public IConnectionInfo createConnection(HarEntry entry);

	public IConnectionInfo getConnection(HarEntry entry);

	public int getHarConfidenceLevel();
}
