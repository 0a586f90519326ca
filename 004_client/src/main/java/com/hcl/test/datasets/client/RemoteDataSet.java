/*
 * Dataset backed by a DSRestClient: cursors in non-PRIVATE modes are opened on the server and
 * iterated through RemoteRowIterator, while PRIVATE mode keeps the inherited local behaviour.
 * Releasing a cursor notifies the server first and then the base class.
 */
package com.hcl.test.datasets.client;

import com.hcl.products.onetest.datasets.DataSet;
import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.IRowAccessAlgorithm;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSOpenMode;

public class RemoteDataSet extends DataSet {
	private final DSRestClient rc;
	
	public RemoteDataSet(DSRestClient rc) {
		super(rc.getDatasetPathName(),rc.md);
		this.rc = rc;
	}	
	
	@Override
	public IRowAccessAlgorithm getRowIterator(CursorOptions co) {
		if (co.getDsOpenMode() == DSOpenMode.PRIVATE) return super.getRowIterator(co);
		return new RemoteRowIterator(rc,co.getCursorName());
	}
	
	public IDataSetCursor getCursor(CursorOptions co, String password) throws DataSetException {
		if (co.getDsOpenMode() != DSOpenMode.PRIVATE) {
			rc.openCursor(co);
		}
		if (co.getMetadata() == null) co.setMetadata(this.getMetaData());
		// When the metadata carries a classification id, the key fetched from the server replaces
		// the given password; if that fetch fails, the caller's password is kept.
		if (co.getMetadata() != null && co.getMetadata().getClassificationId() != null) {
			try {
				password = rc.retrieveKey(co.getMetadata().getClassificationId());
			} catch (DataSetException dse) {
			}
		}
		return super.getCursor(co,password,false);
	}

	public IDataSetCursor getCursor(CursorOptions co) throws DataSetException {
		return this.getCursor(co,null);
	}
	
	@Override
	public void releaseCursor(IDataSetCursor dsc) {
		rc.releaseCursor(dsc);
		super.releaseCursor(dsc);
	}
	
	public void pingCursor(IDataSetCursor dsc) {
		try {
			rc.pingCursor(dsc);
		} catch (DataSetException e) {}
	}
	
	/**
	 * Goes through getCursor, so server opening and key lookup still apply, then pairs the cursor
	 * with this dataset's client.
	 */
	public RemoteCursor getRemoteCursor(CursorOptions dso, String key) throws DataSetException {
		return new RemoteCursor(this.getCursor(dso,key),this.rc);
	}
}
