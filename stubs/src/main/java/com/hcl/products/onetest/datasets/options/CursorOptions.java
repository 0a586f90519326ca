/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the options a cursor is opened with.
 */
package com.hcl.products.onetest.datasets.options;

import com.hcl.products.onetest.datasets.DataSetMetadata;

public class CursorOptions {

	private String cursorName;
	private final DSOpenMode dsOpenMode;
	private final DSAccessMode dsAccessMode;
	private final DSFetchMode dsFetchMode;
	private final boolean wrap;
	private DataSetMetadata metadata;

	/** wrap: the rows start again from the first after the last. */
	public CursorOptions(DSOpenMode dsOpenMode, DSAccessMode dsAccessMode, DSFetchMode dsFetchMode, boolean wrap) {
		this.dsOpenMode = dsOpenMode;
		this.dsAccessMode = dsAccessMode;
		this.dsFetchMode = dsFetchMode;
		this.wrap = wrap;
	}

	public String getCursorName() {
		return cursorName;
	}

	public void setCursorName(String cursorName) {
		this.cursorName = cursorName;
	}

	public DSOpenMode getDsOpenMode() {
		return dsOpenMode;
	}

	public DSAccessMode getDsAccessMode() {
		return dsAccessMode;
	}

	public DSFetchMode getDsFetchMode() {
		return dsFetchMode;
	}

	public boolean isWrap() {
		return wrap;
	}

	public DataSetMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(DataSetMetadata metadata) {
		this.metadata = metadata;
	}
}
