/*
 * Serializable team space record whose three annotated fields are exposed through the ITeamSpace
 * getters.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.qs.resultsregistry.ITeamSpace;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

@SerializableType
public class TeamSpace implements ITeamSpace {
	
	@Attribute
	public String id;
	@Attribute
	public String displayName;
	@Attribute
	public String slug;
	
	public String getId() {
		return this.id;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public String getSlug() {
		return this.slug;
	}
}
