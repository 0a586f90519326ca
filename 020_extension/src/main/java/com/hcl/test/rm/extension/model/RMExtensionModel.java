/*
 * Holds the data a registered collector needs: its RMDataCollectorInfo, the NLS keys of its
 * creation and edition form titles and its model class. Fields are set only in the constructor;
 * the registrar creates it and DataCollectorsHelper reads it.
 */
package com.hcl.test.rm.extension.model;

import com.hcl.test.rm.model.RMDataCollectorInfo;

public class RMExtensionModel {
	private RMDataCollectorInfo info;
	private String creationTitle;
	private String editionTitle;
	private Class<?> modelClass;
	public RMExtensionModel(RMDataCollectorInfo info, String creationTitle, String editionTitle, Class<?> modelClass) {
		super();
		this.info = info;
		this.creationTitle = creationTitle;
		this.editionTitle = editionTitle;
		this.modelClass = modelClass;
	}
	public RMDataCollectorInfo getInfo() {
		return info;
	}
	public String getCreationTitle() {
		return creationTitle;
	}
	public String getEditionTitle() {
		return editionTitle;
	}
	public Class<?> getModelClass() {
		return modelClass;
	}
}
