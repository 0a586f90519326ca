package com.hcl.test.qs.agents.capability.impl;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * One keyed value of a capability group, such as its name or version, with a longer description.
 */
@SerializableType
public class CapabilityValue {

	@Attribute
	public String id;
	@Attribute
	public String key;
	@Attribute
	public String value;
	@Attribute
	public String description;

	public CapabilityValue() {
	}

	public CapabilityValue(String key, String value, String description) {
		this.key = key;
		this.value = value;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
