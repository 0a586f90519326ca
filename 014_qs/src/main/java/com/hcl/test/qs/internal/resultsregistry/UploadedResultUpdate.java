package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.List;

/**
 * Body of a result update. A field left null is not changed on the server.
 */
@SerializableType
@SuppressWarnings("nls")
public class UploadedResultUpdate {

	@Attribute
	public Long startDate;

	@Attribute
	public Long duration;

	@Attribute
	public ResultStatus status;

	@Attribute
	public ResultVerdict verdict;

	@Attribute
	public TagsUpdateDescriptor tags;

	@Attribute
	public List<String> rmTags;

	/**
	 * Tags to add to and remove from the result.
	 */
	@SerializableType
	public static class TagsUpdateDescriptor {
		@Attribute
		public List<String> add;

		@Attribute
		public List<String> remove;
	}
}
