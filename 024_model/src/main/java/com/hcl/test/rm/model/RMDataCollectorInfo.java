/*
 * Holds the descriptive strings of a Resource Monitoring data collector, alongside the shared
 * property maps inherited from RMModelBase. Equality and hashing rest on dataCollectorId alone, so
 * two instances with the same id but different titles or commands count as one in sets and as map
 * keys.
 */
package com.hcl.test.rm.model;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description="Provides information about a Resource Monitoring Data Collector; "
        + "undocumented fields are used internally and subject to change; "
        + "here is the list of public fields")
public class RMDataCollectorInfo extends RMModelBase {

	/**
	 * Identity key for equals and hashCode; it must be set before an instance is hashed or
	 * compared, since both dereference it directly.
	 */
	private String dataCollectorId;
	@Schema(hidden=true, description="The path item to be appended with specific flavours to build the specific URLs")
	private String pathItem;
	private String title;
	@Schema(hidden=true)
	private String titlePlural;
	@Schema(hidden=true)
	private String addCommand;
	@Schema(hidden=true)
	private String addAnotherCommand;

	@Schema(description="The fixed string uniquely identifying this Data Collector")
	public String getDataCollectorId() {
		return dataCollectorId;
	}

	public void setDataCollectorId(String dataCollectorId) {
		this.dataCollectorId = dataCollectorId;
	}

	public String getPathItem() {
		return pathItem;
	}

	public void setPathItem(String pathItem) {
		this.pathItem = pathItem;
	}

	@Schema(description="A user facing string depicting this Data Collector")
	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitlePlural() {
		return this.titlePlural;
	}

	public void setTitlePlural(String titlePlural) {
		this.titlePlural = titlePlural;
	}
	
	public String getAddCommand() {
		return this.addCommand;
	}

	public void setAddCommand(String addCommand) {
		this.addCommand = addCommand;
	}

	public String getAddAnotherCommand() {
		return this.addAnotherCommand;
	}

	public void setAddAnotherCommand(String addAnotherCommand) {
		this.addAnotherCommand = addAnotherCommand;
	}

	@Override
	public int hashCode() {
		// Only dataCollectorId feeds the hash, matching equals; changing it after the object is
		// put in a HashSet or HashMap leaves the entry in the wrong bucket.
		return this.dataCollectorId.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		// Subclass instances pass this check too, so equality is by id across the whole type
		// hierarchy.
		if (other instanceof RMDataCollectorInfo) {
            if (this.dataCollectorId.equals(((RMDataCollectorInfo) other).getDataCollectorId())) {
                return true;
            }
		}
		return false;
	}
}
