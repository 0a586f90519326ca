/*
 * Connects a DSRestClient to the row access algorithm interface by asking the server for each next
 * row. The constructor writes request URLs into the client's fields, and next() uses the next-row
 * URL.
 */
package com.hcl.test.datasets.client;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.IRowAccessAlgorithm;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;

public class RemoteRowIterator implements IRowAccessAlgorithm  {
	DSRestClient rc;
	public RemoteRowIterator(DSRestClient rc, String cursorName) {
		this.rc=rc;
		// Each URL is built with the local file time and cursor name read once at this point;
		// later changes on the client do not reach these strings.
		rc.nextRowReqURL=rc.getConfig().buildURL(rc.getDatasetId(), new StringBuilder("rows/next/?lastRetrievalTime=").append(rc.getLocalFileTime()).toString(),cursorName);
		rc.nextRowReqNoCacheURL=rc.getConfig().buildURL(rc.getDatasetId(), new StringBuilder("rows/next/?lastRetrievalTime=").append(rc.getLocalFileTime()).toString(),cursorName);
		// This URL ends with "&row=" so that a row number can be appended after it.
		rc.getRowNumURL=rc.getConfig().buildURL(rc.getDatasetId(), new StringBuilder("rows/?lastRetrievalTime=").append(rc.getLocalFileTime()).append("&row=").toString(),cursorName);
	}

	@Override
	public void reset() {
		//nop
	}
	@Override
	public int next() {
		int rowNum;
		try {
			// Logs at error level, only when the DATASETSDEBUG environment variable is set.
			if(System.getenv("DATASETSDEBUG")!=null)
				DatasetsLogger.getLogger().error("In next remote row iterator");
			// A -1 from the server or a DataSetException both end iteration; other values are
			// narrowed to int and shifted down by one, so row 1 returns 0.
			if((rowNum=(int)rc.getNextRow(rc.nextRowReqURL))==-1) {
				return -1; //this is the EOF
			}
		} catch (DataSetException e) {
			return -1;
		}
		return rowNum-1;
	}
}
