package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.List;

/**
 * Body of a result publication; the project is named by the URI, not by the body.
 */
@SerializableType
@SuppressWarnings("nls")
public class UploadedResultV10 {

	@Attribute
	public UploadedTest test;

	@Attribute
	public List<String> tags;

	@Attribute
	public List<String> rmTags;

	/**
	 * Only set when the tags are overridden, so it is left out otherwise.
	 */
	@Attribute
	public Boolean rmTagsOverridden;

	@Attribute
	public String name;

	@Attribute
	public ResultStatus status;

	@Attribute
	public long startDate;

	@Attribute
	public long duration;

	@Attribute
	public ResultVerdict verdict;

	@Attribute
	public List<UploadedReport> reports;
}
