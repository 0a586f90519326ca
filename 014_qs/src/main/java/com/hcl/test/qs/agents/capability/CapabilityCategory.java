package com.hcl.test.qs.agents.capability;

/**
 * The category decides how value groups are paired: by name entry, or the first group for SYSTEM.
 */
public enum CapabilityCategory {
	SYSTEM,	// system capability category
	APPLICATION, //application capability category
	USER_DEFINED //user defined capability category
}
