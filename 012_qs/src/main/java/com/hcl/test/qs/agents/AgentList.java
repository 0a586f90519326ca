/*
 * Holds the agent resources read from a JSON agent list response as one serializable value.
 */
package com.hcl.test.qs.agents;

import com.hcl.test.serialization.spec.annotation.SerializableType;
import com.hcl.test.serialization.spec.annotation.Value;

import java.util.List;

@SerializableType
public class AgentList {

	@Value
	public List<AgentResource> agentList;

}
