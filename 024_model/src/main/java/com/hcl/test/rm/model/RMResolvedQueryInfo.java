/*
 * Carries a named query result: the matched observable ids plus two counter tallies. equals and
 * hashCode use only name, so instances with the same name are interchangeable in hashed
 * collections.
 */
package com.hcl.test.rm.model;

import java.util.Set;

public class RMResolvedQueryInfo {

	private String name;
	/**
	 * The set reference is stored and returned as given, so callers share it with this object.
	 */
	private Set<String> observableIds;	
	private int counters;
	private int selectedCounters;
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setObservableIds(Set<String> observableIds) {
		this.observableIds = observableIds;
	}
	
	public Set<String> getObservableIds() {
		return this.observableIds;
	}
	
	public void setCounters(int counters) {
		this.counters = counters;
	}
	
	public int getCounters() {
		return this.counters;
	}	
	
	public void setSelectedCounters(int selectedCounters) {
		this.selectedCounters = selectedCounters;
	}
	
	public int getSelectedCounters() {
		return this.selectedCounters;
	}

	@Override
	public int hashCode() {
		// name must be non-null before hashing or comparing, since it is dereferenced directly.
		return this.name.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof RMResolvedQueryInfo) {
            if (this.name.equals(((RMResolvedQueryInfo) other).name)) {
                return true;
            }
		}
		return false;
	}
	
}
