/*
 * Extends source parameters with a data collector id and an open map of plugin-specific
 * properties. Jackson fills the map from unknown JSON fields and writes it back as top-level
 * fields. filterOut builds a copy whose map drops every nested map holding an "s-filter" key,
 * recursing through the other nested maps. Values written by the password serializer as
 * {"s-filter": ...} objects are therefore left out of the copy.
 */
package com.hcl.test.rm.extension.source.parameters;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.hcl.test.pojo.tools.PojoTools;

import java.util.HashMap;
import java.util.Map;

public class RMAnonymisedSourceParameters extends RMSourceParameters {

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Members
	/////////////////////////////////////////////////////////////////////////////////////////////////
	private String dataCollectorId;
	
	// The custom properties of the plugin.
	private Map<String, Object> other = new HashMap<String, Object>();

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Getter/Setter
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public String getDataCollectorId() {
		return dataCollectorId;
	}
	
	public void setDataCollectorId(String dataCollectorId) {
		this.dataCollectorId = dataCollectorId;
	}
	
	// other custom properties of the plugin
	public Object get(String name) {
		return other.get(name);
	}

	@JsonAnyGetter
	public Map<String, Object> any() {
		return other;
	}

	@JsonAnySetter
	public void set(String name, Object value) {
		other.put(name, value);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Static
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static RMAnonymisedSourceParameters filterOut(RMAnonymisedSourceParameters from) {
		RMAnonymisedSourceParameters  copy = (RMAnonymisedSourceParameters) PojoTools.copy(from, null);
		// Replacing the map gives the copy its own HashMap, whatever PojoTools.copy did with that
		// field.
		copy.other = filterOut(from.other);
		return copy;
	}
	
	private static Map<String, Object> filterOut(Map<String, Object> from) {
		Map<String, Object> to = new HashMap<String, Object>();
		for(String key: from.keySet()) {
			Object value = from.get(key);
			// Example: {"user":"a","pwd":{"s-filter":"x"},"opts":{"k":1}} becomes
			// {"user":"a","opts":{"k":1}}. Non-map values, null included, are put across as they
			// are.
			if(value instanceof Map)
				if(((Map<?,?>)value).containsKey("s-filter"))
					continue;
				else
					to.put(key, filterOut((Map<String, Object>)value));
			else
				to.put(key, value);
		}
		return to;
	}

}
