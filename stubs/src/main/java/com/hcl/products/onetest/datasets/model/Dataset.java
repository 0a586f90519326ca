/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: the JSON metadata of a dataset as the server sends it; row numbers
 * count from 1.
 */
package com.hcl.products.onetest.datasets.model;

import java.util.List;

public class Dataset {

	private String datasetId;
	private String uniqId;
	private String displayName;
	private String displayPath;
	private String canonicalPath;
	private String classificationId;
	private String datasetType;
	private String separator;
	private Integer currentRow;
	private Integer namesRow;
	private Integer contentStartsOn;
	private Integer totalRows;
	private Boolean treatEmptyAsNull;
	private String treatTextAsEmpty;
	private String treatTextAsNull;
	private List<String> columnNames;
	private List<String> encryptedColumns;

	public String getDatasetId() {
		return datasetId;
	}

	public String getUniqId() {
		return uniqId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayPath() {
		return displayPath;
	}

	public String getCanonicalPath() {
		return canonicalPath;
	}

	public String getClassificationId() {
		return classificationId;
	}

	public String getDatasetType() {
		return datasetType;
	}

	public String getSeparator() {
		return separator;
	}

	public Integer getCurrentRow() {
		return currentRow;
	}

	public Integer getNamesRow() {
		return namesRow;
	}

	public Integer getContentStartsOn() {
		return contentStartsOn;
	}

	public Integer getTotalRows() {
		return totalRows;
	}

	public Boolean getTreatEmptyAsNull() {
		return treatEmptyAsNull;
	}

	public String getTreatTextAsEmpty() {
		return treatTextAsEmpty;
	}

	public String getTreatTextAsNull() {
		return treatTextAsNull;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public List<String> getEncryptedColumns() {
		return encryptedColumns;
	}
}
