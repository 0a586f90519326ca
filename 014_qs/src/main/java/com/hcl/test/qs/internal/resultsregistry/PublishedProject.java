/*
 * Serializable published-project record; teamSpace has no @Attribute, so it is outside the
 * serialized form and stays null unless assigned directly.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

@SerializableType
public class PublishedProject implements IPublishedProject {
	
	@Attribute
	public String name;
	@Attribute
	public String id;
	@Attribute
	public String spaceId;
	
	public TeamSpace teamSpace;

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getId() {
		return this.id;
	}
	
	@Override
	public String getSpaceId() {
		return this.spaceId;
	}
	
	@Override
	public TeamSpace getTeamSpace() {
		return this.teamSpace;
	}

}
