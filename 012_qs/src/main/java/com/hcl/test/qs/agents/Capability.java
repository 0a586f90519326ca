package com.hcl.test.qs.agents;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * One entry in an agent's capability list, matched against agent group requirements.
 */
@SerializableType
public class Capability {

	/** Name of the agent capability */
	@Attribute
	public String name;

	/**
	 * Version of software or capability defined by “name”
	 */
	@Attribute
	public String version;

	/** Name of vendor that provided capability for this agent */
	@Attribute
	public String vendor;
}
