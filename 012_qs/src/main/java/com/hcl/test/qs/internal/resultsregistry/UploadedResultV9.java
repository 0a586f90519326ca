/*
 * Plain data holder for one uploaded result, in which every public field is a serialized
 * attribute; the nested test and the list of reports are carried as UploadedTest and
 * UploadedReport values.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.List;

@SuppressWarnings("nls")
@SerializableType
public class UploadedResultV9 {

	@Attribute
	public String project_id;
	
	@Attribute
	public UploadedTest test;
	
	@Attribute
	public List<String> tags;
	
	@Attribute
	public String name;
	
	@Attribute
	public ResultStatus status;

	/**
	 * A primitive long, so an unset start date or duration stays 0 rather than null, unlike the
	 * object fields.
	 */
	@Attribute
	public long startDate;
	
	@Attribute
	public long duration;
	
	@Attribute
	public ResultVerdict verdict;

	@Attribute
	public List<UploadedReport> reports;
}
