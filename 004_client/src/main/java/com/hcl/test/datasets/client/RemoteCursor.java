/*
 * Pairs a local dataset cursor with a DSRestClient so rows are read from and written to the
 * server, falling back to the local cursor when the server returns a row number without content.
 * Every data method locks the wrapped cursor object, so calls sharing that cursor run one at a
 * time. After any write or delete the cursor is marked for writing, and from then on an empty
 * server row ends iteration instead of falling back.
 */
package com.hcl.test.datasets.client;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.csv.DataSetRowCSV;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;
import com.hcl.test.qs.datasets.formats.DSNextRow;

import java.util.List;

public class RemoteCursor 
{
	IDataSetCursor cursor;
	DSRestClient rc;
	/**
	 * Set by addRow or deleteRows and never cleared; once set, getNextRow no longer falls back to
	 * the local cursor for rows that have no content.
	 */
	boolean forWriting = false;
	
	public RemoteCursor(IDataSetCursor cursor, DSRestClient rc) 
	{
		this.cursor = cursor;
		this.rc = rc;
	}
	
	/**
	 * Keep-alive call; a failed ping is silently ignored.
	 */
	public void pingCursor() {
		try {
			rc.pingCursor(cursor);
		}  catch (DataSetException e) {}
	}
	
	public void addRow(int rowNum, List<String> rowValues, boolean overwrite) throws DataSetException	{
		synchronized(cursor) {
			if (!forWriting) forWriting = true;
			rc.writeRow(rowValues,rowNum,overwrite);
		}
	}  
	
	public DataSetRow getNextRow() {
		synchronized (cursor) {
			try {
				DSNextRow nextRow = rc.getNextRowContent();
				// A missing reply or an empty row-number list ends iteration with null.
				if (nextRow == null || nextRow.rowNumbers.isEmpty()) return null;
				if (forWriting && nextRow.rowContent.isEmpty()) return null;
				if (System.getenv("DATASETSDEBUG") != null) DatasetsLogger.getLogger().error("getNextRow number" + Integer.toString(nextRow.rowNumbers.get(0)) + "Data: " + (nextRow.rowContent.isEmpty() ? "none" : nextRow.rowContent.get(0).toString()));
				// The server gave a row number but no content, so only that row is read locally;
				// for example, row 7 is read as getRows(7,7).
				if (nextRow.rowContent.isEmpty()) {
					List<DataSetRow> rows = cursor.getRows(nextRow.rowNumbers.get(0),nextRow.rowNumbers.get(0));
					return (rows == null || rows.isEmpty() ? null : rows.get(0));
				}
				DataSetRow row = new DataSetRowCSV(cursor.getCursorOptions(),nextRow.rowContent.get(0),nextRow.rowNumbers.get(0));
				return row;
			}
			catch (DataSetException e) {
				DatasetsLogger.getLogger().error("Unable to get next row",e);
				return null;
			}
		}
	}
	
	public int getTotalRows() throws DataSetException {
		synchronized (cursor) {
			Dataset ds = rc.getCursorMetadata();
			return ds.getTotalRows();
		}
		
	}
	
	/**
	 * A rowNum of -1 means the next row rather than a fixed position.
	 */
	public DataSetRow getRow(int rowNum) throws DataSetException {  //Throws the exception for the required row not being created
		if (rowNum == -1) return getNextRow();
		synchronized (cursor) {
			List<String> rowValues = rc.getRowContent(rowNum);
			// With no server content, the local cursor is tried for that row before a row is built
			// from the null values.
			if (rowValues == null) {
				if (System.getenv("DATASETSDEBUG") != null) DatasetsLogger.getLogger().error("getRow values was null");
				List<DataSetRow> dsrow = cursor.getRows(rowNum,rowNum);
				if (dsrow != null && !dsrow.isEmpty()) return dsrow.get(0);
			}
			return new DataSetRowCSV(cursor.getCursorOptions(),rowValues,rowNum);
		}
	}
	
	public int getColumnIndex(String colName) {
		synchronized (cursor) {
			Integer index = cursor.getCursorMetadata().getColHdrsIndexed().get(colName);
			// Returns -1 for a column name that is not in the local cursor metadata.
			return index == null ? -1 : index;
		}
	}
	
	public IDataSetCursor getCursor() {
		return this.cursor;
	}
	
	public List<String> getColHdrs() throws DataSetException {
		synchronized (cursor) {
			Dataset ds = rc.getCursorMetadata();
			return ds.getColumnNames();
		}
	}

	public void deleteRows(int startRow, int endRow) throws DataSetException {
		synchronized (cursor) {
			if (!forWriting) forWriting = true;
			rc.deleteRows(startRow,endRow);
		}
	}

}
