/*
 * Keeps named numeric metrics for one host at one fixed timestamp in a hash map; metricsSet
 * returns the map's live entry view, so later puts show up in it.
 */
package com.hcl.test.qs.internal.usage;

import com.hcl.test.qs.usage.IUsageMetrics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UsageMetrics implements IUsageMetrics {
	private final String host;
	private final long timestamp;
	private final HashMap<String, Number> map = new HashMap<>();
	
	public UsageMetrics(String host, long timestamp) {
		this.host = host;
		this.timestamp = timestamp;
	}

	@Override
	public void put(String metricName, Number value) {
		// A null value removes the metric, so the map never holds a null value.
		if (value == null) {
			map.remove(metricName);
		} else {
			map.put(metricName, value);
		}
	}

	@Override
	public Number get(String metricName) {
		return map.get(metricName);
	}

	@Override
	public Set<Map.Entry<String, Number>> metricsSet() {
		return map.entrySet();
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}
}
