/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: a dataset kept in a local CSV file described by its metadata, and the
 * cursors over its rows. Cursors of a shared open mode and of one name are one cursor.
 */
package com.hcl.products.onetest.datasets;

import com.hcl.products.onetest.datasets.csv.DataSetRowCSV;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.options.DSOpenMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class DataSet {

	private final String path;
	private final DataSetMetadata md;
	private final Map<String, IDataSetCursor> sharedCursors = new HashMap<>();
	/** The rows of the local file, read when first needed. */
	private List<List<String>> rows;

	public DataSet(String path, DataSetMetadata md) {
		this.path = path;
		this.md = md;
	}

	public DataSetMetadata getMetaData() {
		return md;
	}

	/** The rows in turn, from the first again after the last when the cursor wraps, or at random. */
	public IRowAccessAlgorithm getRowIterator(CursorOptions co) {
		return new IRowAccessAlgorithm() {
			private final Random random = new Random();
			private int position;

			@Override
			public void reset() {
				position = 0;
			}

			@Override
			public int next() {
				int total = md.getTotalRows();
				if (co.getDsAccessMode() == DSAccessMode.RANDOM) {
					return total == 0 ? -1 : random.nextInt(total);
				}
				if (position >= total && co.isWrap()) {
					position = 0;
				}
				return position < total ? position++ : -1;
			}
		};
	}

	/**
	 * The cursor of the options, which take this dataset's metadata when they have none. reload:
	 * the local file is read again. The password would open encrypted columns, which this
	 * stand-in does not read.
	 */
	public synchronized IDataSetCursor getCursor(CursorOptions co, String password, boolean reload) throws DataSetException {
		if (co.getMetadata() == null) {
			co.setMetadata(md);
		}
		if (reload) {
			rows = null;
		}
		if (co.getDsOpenMode() == DSOpenMode.PRIVATE || co.getCursorName() == null) {
			return new LocalCursor(co, getRowIterator(co));
		}
		return sharedCursors.computeIfAbsent(co.getCursorName(), name -> new LocalCursor(co, getRowIterator(co)));
	}

	public synchronized void releaseCursor(IDataSetCursor dsc) {
		sharedCursors.values().remove(dsc);
	}

	private synchronized List<List<String>> rows() throws DataSetException {
		if (rows == null) {
			try {
				List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
				String separator = Pattern.quote(String.valueOf(md.getSeparator()));
				rows = new ArrayList<>();
				for (String line : lines.subList(Math.min(md.getDataStartRow() - 1, lines.size()), lines.size())) {
					rows.add(Arrays.asList(line.split(separator, -1)));
				}
			} catch (IOException e) {
				throw new DataSetException("Cannot read the dataset file " + path, e.toString());
			}
		}
		return rows;
	}

	private class LocalCursor implements IDataSetCursor {
		private final CursorOptions co;
		private final IRowAccessAlgorithm access;

		LocalCursor(CursorOptions co, IRowAccessAlgorithm access) {
			this.co = co;
			this.access = access;
		}

		@Override
		public CursorOptions getCursorOptions() {
			return co;
		}

		@Override
		public DataSetMetadata getCursorMetadata() {
			return co.getMetadata();
		}

		@Override
		public List<DataSetRow> getRows(int fromRow, int toRow) throws DataSetException {
			List<List<String>> all = rows();
			List<DataSetRow> result = new ArrayList<>();
			for (int n = Math.max(fromRow, 1); n <= Math.min(toRow, all.size()); n++) {
				result.add(new DataSetRowCSV(co, all.get(n - 1), n));
			}
			return result;
		}

		@Override
		public DataSetRow next() throws DataSetException {
			int index = access.next();
			List<DataSetRow> row = index < 0 ? null : getRows(index + 1, index + 1);
			return row == null || row.isEmpty() ? null : row.get(0);
		}
	}
}
