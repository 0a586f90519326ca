/*
 * Holds an event's operation, parameters and creation time in a form Jackson can serialize,
 * leaving out null fields. Parameters come in two maps: getParameters merges them for readers,
 * while equals and hashCode look only at the main map.
 */
package com.hcl.test.rm.service.core.events;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

/**
 * As it's difficult to serialize or deserialize objects derived from {@link org.springframework.context.ApplicationEvent},
 * the idea is to keep these objects inside the server and just send a serializable object using a light protocol like HTTP 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RMEventInfo {
	
	public enum EventOperation {
		AGENT_ADDED,
		AGENT_REMOVED,
		DATA_COLLECTORS_LIST_CHANGED,
		SOURCE_ADDED,
		SOURCE_MODIFIED,
		SOURCE_STATUS_CHANGED,
		SOURCE_RENAMED,
		SOURCE_REMOVED,
		SELECTED_OBSERVABLES_CHANGED,
		LAST_OBSERVED_ON_CHANGED;
	}
	
	private EventOperation operation;
	private Map<String, Object> parameters;
	@JsonIgnore
	private Map<String, Object> ignorableParameters;
	private long timestamp;
	
	RMEventInfo() {
		// Needed for deserialization
	}
	
	/**
	 * The timestamp is taken from the clock here, and RMEventProvider uses it to order events and
	 * to drop old ones.
	 */
	RMEventInfo(EventOperation operation, Map<String, Object> parameters, Map<String, Object> ignorableParameters) {
		this.operation = operation;
		this.parameters = parameters;
		this.ignorableParameters = ignorableParameters;
		this.timestamp = System.currentTimeMillis();
	}

	public EventOperation getOperation() {
		return operation;
	}

	/**
	 * Returns a new merged map when both maps exist, with ignorable values overriding main ones of
	 * the same name; otherwise it returns the single non-null map itself, or null. E.g. {a=1} with
	 * ignorable {a=2,b=3} gives {a=2, b=3}.
	 */
	public Map<String, Object> getParameters() {
		if (parameters != null) {
			if (ignorableParameters != null) {
				Map<String, Object> fullParameters = new HashMap<>(parameters);
				fullParameters.putAll(ignorableParameters);
				return fullParameters;
			} else {
				return parameters;
			}
		} else if (ignorableParameters != null) {
			return ignorableParameters;
		} else {
			return null;
		}
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int hashCode() {
		return operation.hashCode() ^ (parameters != null ? parameters.hashCode() : 0);
	}

	/**
	 * Timestamps and ignorable parameters are not compared, so two events that differ only there
	 * count as duplicates; operation must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof RMEventInfo) {
			RMEventInfo other = (RMEventInfo) o;
			if (operation.equals(other.operation) && 
				((parameters == null) && (other.parameters == null) ||
				 (parameters != null) && parameters.equals(other.parameters))) 
			{	
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Yields e.g. "RMEventInfo: SOURCE_ADDED, {a=1}", without the parameter part when there are
	 * none.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(RMEventInfo.class.getSimpleName());
		sb.append(": ");
		sb.append(operation.name());
		Map<String, Object> allParameters = getParameters();
		if (allParameters != null) {
			sb.append(", ");
			sb.append(allParameters);
		}
		return sb.toString();
	}
	
}
