/*
 * Serializable wrapper marking its team space list as the value.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.serialization.spec.annotation.SerializableType;
import com.hcl.test.serialization.spec.annotation.Value;

import java.util.List;

@SerializableType
public class TeamSpaceList {

	@Value
	public List<TeamSpace> teamSpaces;
	
}
