package com.hcl.test.qs.agents.capability.impl;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.List;

/**
 * One group of values of a capability, such as one installed browser, with the key of the icon
 * that shows it.
 */
@SerializableType
public class CapabilityValues {

	@Attribute
	public String id;
	@Attribute
	public String icon;
	@Attribute
	public List<CapabilityValue> capability;

	public CapabilityValues() {
	}

	public CapabilityValues(String icon, List<CapabilityValue> capability) {
		this.icon = icon;
		this.capability = capability;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<CapabilityValue> getCapability() {
		return capability;
	}
}
