package com.hcl.test.qs.resultsregistry;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public interface IResultDetails {

	/**
	 * The name of the result. Set to the test name by default but can be
	 * customized in the rest automation.
	 */
	public String getName();

	public String getTestName();

	public String getTestId();

	/** The resource type, if provided */
	public default String getTestType() {
		// The type accessors all default to null, so callers must handle results that give no
		// type.
		return null;
	}

	/** The resource type in a standardized way */
	public default AssetType getTestAssetType() {
		return null;
	}

	/** The resource type in a standardized way */
	public default AssetContributor getTestAssetContributor() {
		return null;
	}

	public List<String> getTags();

	/**
	 * By default there are no RM tags and isRmTagsOverridden is false.
	 */
	public default List<String> getRMTags() {
		return Collections.emptyList();
	};

	public default boolean isRmTagsOverridden() {
		return false;
	};

	public Date getStartDate();

	/** Duration of test run in milliseconds */
	public long getDuration();

	public ResultVerdict getVerdict();

	public ResultStatus getStatus();

}
