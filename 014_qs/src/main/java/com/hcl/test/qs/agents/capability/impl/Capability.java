package com.hcl.test.qs.agents.capability.impl;

import com.hcl.test.qs.agents.capability.CapabilityCategory;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.List;

/**
 * One capability of an agent, such as its operating system: a key, or a name for user-defined
 * ones, and groups of values. The id and last-modified time are given by the server.
 */
@SerializableType
public class Capability {

	@Attribute
	public String id;
	@Attribute
	public String key;
	@Attribute
	public String name;
	@Attribute
	public CapabilityCategory category;
	@Attribute
	public List<CapabilityValues> value;
	@Attribute
	public long lastModified;

	public Capability() {
	}

	public Capability(String key, List<CapabilityValues> value, CapabilityCategory category) {
		this.key = key;
		this.value = value;
		this.category = category;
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

	public String getName() {
		return name;
	}

	public CapabilityCategory getCategory() {
		return category;
	}

	public List<CapabilityValues> getValue() {
		return value;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
