/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the metadata of a dataset, kept in memory and persisted as a
 * properties file. Row numbers count from 1.
 */
package com.hcl.products.onetest.datasets;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DataSetMetadata {

	private int currentRow;
	private boolean emptyStringIsNull;
	private String emptyStringReplacement;
	private String nullReplacement;
	private int dataStartRow = 2;
	private int columnHeaderRow = 1;
	private final List<String> encryptedColumns = new ArrayList<>();
	private List<String> colHdrs = new ArrayList<>();
	private int totalRows;
	private String displayName;
	private String displayPath;
	private String classificationId;
	private String id;
	private String datasetType;
	private char separator = ',';
	private String metaDataLocalPath;

	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}

	public boolean isEmptyStringIsNull() {
		return emptyStringIsNull;
	}

	public void setEmptyStringIsNull(boolean emptyStringIsNull) {
		this.emptyStringIsNull = emptyStringIsNull;
	}

	/** The text that a value equal to is read as the empty string. */
	public String getEmptyStringReplacement() {
		return emptyStringReplacement;
	}

	public void setEmptyStringReplacement(String emptyStringReplacement) {
		this.emptyStringReplacement = emptyStringReplacement;
	}

	/** The text that a value equal to is read as null. */
	public String getNullReplacement() {
		return nullReplacement;
	}

	public void setNullReplacement(String nullReplacement) {
		this.nullReplacement = nullReplacement;
	}

	/** The line of the file where the first row is. */
	public int getDataStartRow() {
		return dataStartRow;
	}

	public void setDataStartRow(int dataStartRow) {
		this.dataStartRow = dataStartRow;
	}

	/** The line of the file that names the columns. */
	public void setColumnHeaderRow(int columnHeaderRow) {
		this.columnHeaderRow = columnHeaderRow;
	}

	public List<String> getEncryptedColumns() {
		return encryptedColumns;
	}

	public void setColHdrs(List<String> colHdrs) {
		this.colHdrs = colHdrs == null ? new ArrayList<>() : colHdrs;
	}

	/** The index, from 0, of each column name. */
	public Map<String, Integer> getColHdrsIndexed() {
		Map<String, Integer> indexed = new HashMap<>();
		for (int i = 0; i < colHdrs.size(); i++) {
			indexed.put(colHdrs.get(i), i);
		}
		return indexed;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDisplayPath(String displayPath) {
		this.displayPath = displayPath;
	}

	public String getClassificationId() {
		return classificationId;
	}

	public void setClassificationId(String classificationId) {
		this.classificationId = classificationId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDatasetType(String datasetType) {
		this.datasetType = datasetType;
	}

	public char getSeparator() {
		return separator;
	}

	/** The separator is one character. */
	public void setSeparator(String separator) {
		if (separator.length() != 1) {
			throw new IllegalArgumentException("Not a one-character separator: " + separator);
		}
		this.separator = separator.charAt(0);
	}

	public void setMetaDataLocalPath(String metaDataLocalPath) {
		this.metaDataLocalPath = metaDataLocalPath;
	}

	/** Writes the metadata to its local path. */
	public void persistMetaData() throws IOException {
		Properties props = new Properties();
		String[][] entries = { { "id", id }, { "displayName", displayName }, { "displayPath", displayPath },
				{ "datasetType", datasetType }, { "classificationId", classificationId },
				{ "separator", String.valueOf(separator) }, { "currentRow", String.valueOf(currentRow) },
				{ "columnHeaderRow", String.valueOf(columnHeaderRow) }, { "dataStartRow", String.valueOf(dataStartRow) },
				{ "totalRows", String.valueOf(totalRows) }, { "columns", String.join(",", colHdrs) },
				{ "encryptedColumns", String.join(",", encryptedColumns) },
				{ "emptyStringIsNull", String.valueOf(emptyStringIsNull) },
				{ "emptyStringReplacement", emptyStringReplacement }, { "nullReplacement", nullReplacement } };
		for (String[] entry : entries) {
			if (entry[1] != null) {
				props.setProperty(entry[0], entry[1]);
			}
		}
		try (Writer out = Files.newBufferedWriter(Paths.get(metaDataLocalPath), StandardCharsets.UTF_8)) {
			props.store(out, null);
		}
	}
}
