/*
 * Pairs one selected observable with its source and two descriptions; the builder's visitor
 * creates one per selected data id and keys its map by that id, which getId reads back from the
 * data.
 */
package com.hcl.test.rm.service.execution.utils;

import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.RMSourceInfo;

/**
 * details about a selected observable
 */
public class RMSObservableInfo {
	
	private RMSourceInfo source;
	private RMObservableData data;
	/**
	 * The visible description with the data collector title and " -- " in front, or the visible
	 * description alone when the title is null.
	 */
	private String fullDescription;
	private String visibleDescription;
	
	public RMSObservableInfo(RMSourceInfo sourceInfo, RMObservableData data, String description, String visibleDesc) {
		this.source = sourceInfo;
		this.data = data;
		this.fullDescription = description;
		this.visibleDescription = visibleDesc;
	}
	
	public String getVisibleDescription() {
		return this.visibleDescription;
	}
	
	public String getFullDescription() {
		return fullDescription;
	}
	
	public String getId() {
		return data.getId();
	}
	
	public RMObservableData getObservable() {
		return data;
	}
	
	public RMSourceInfo getSource() {
		return this.source;
	}

	

}
