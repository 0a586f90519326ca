/*
 * Base class for HAR readers. It wraps a parsed HAR log root and answers the common reader queries
 * (entries, format version, creator, browser) by reading straight from its log section. Subclasses
 * add connection handling and a higher confidence level.
 */
package com.hcl.test.lt.har.internal.creators;

import com.hcl.test.lt.har.model.HarBrowser;
import com.hcl.test.lt.har.model.HarEntry;
import com.hcl.test.lt.har.model.HarLogRoot;
import com.hcl.test.lt.har.util.HarReader;
import com.hcl.test.lt.har.util.IHarReader;

import java.util.List;

public abstract class BaseReader implements IHarReader {
	protected HarLogRoot root;

	public BaseReader(HarLogRoot root) {
		this.root = root;
	}
	
	/**
	 * Takes the date of the first entry, as converted by HarReader.dateToLong, and subtracts one,
	 * so the result is just before that entry. An empty entry list makes get(0) throw.
	 */
	public long getInitialTime() {
		long initialDate = HarReader.dateToLong(root.getLog().getEntries().get(0));
		return initialDate - 1;
	}

	@Override
	public String getBrowserName() {
		HarBrowser b = root.getLog().getBrowser();
		return b==null?null:b.getName();
	}

	@Override
	public String getCreatorName() {
		return root.getLog().getCreator().getName();
	}

	@Override
	public String getVersion() {
		return root.getLog().getVersion();
	}
	
	public String toString() {
		return root.getLog().toString();
	}

	@Override
	public List<HarEntry> getEntries() {
		return root.getLog().getEntries();
	}

	@Override
	public int getHarConfidenceLevel() {
		// This is the lowest level; FiddlerReader overrides it to return 5.
		return 0;
	}
}
