package com.hcl.test.qs.agents.capability;

import com.hcl.test.qs.agents.capability.impl.Capability;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects capabilities from the identifiers. Duplicates are kept, and the key lookups return the
 * first match.
 */
public class CapabilityContext {

	private List<Capability> capabilitiesInContext = new ArrayList<>();

	public void addCapability(Capability capability) {
		capabilitiesInContext.add(capability);
	}

	public boolean hasCapability(String key, CapabilityCategory cc) {
		return false;
	}

	public String getCapability(String key, CapabilityCategory cc) {
		return null;
	}

	/**
	 * This returns the live list rather than a copy, so changes made by callers show up here.
	 */
	public List<Capability> getCapabilities() {
		return capabilitiesInContext;
	}
	
	/**
	 * Checks whether the Capability List contains a Capability with the given key
	 * @param key: the given key of the Capability to search for in the Capability List
	 * @return true if found
	 */
	public boolean containsCapabilityKey(String key) {
		boolean contains = false;
		List<Capability> capabilities = getCapabilities();
		for(Capability cap : capabilities) {
			// A capability with a null key throws here.
			if(cap.getKey().equals(key)) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	/**
	 * Retrieves Capability from Capability List that matches the given key
	 * @param key: the given key of the Capability to search for in the Capability List
	 * @return retrieved Capability
	 */
	public Capability getCapability(String key) {
		Capability foundCapability = null;
		List<Capability> capabilities = getCapabilities();
		for(Capability cap : capabilities) {
			if(cap.getKey().equals(key)) {
				foundCapability = cap;
				break;
			}
		}
		return foundCapability;
	}
}
