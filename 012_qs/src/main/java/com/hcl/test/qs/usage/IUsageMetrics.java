package com.hcl.test.qs.usage;

import java.util.Map;
import java.util.Set;

/**
 * Common interface for usage metrics.
 */
public interface IUsageMetrics
{
	/**
	 * Insert or override a value
	 * @param key
	 * @param value
	 */
	void put(String key, Number value);
	
	/**
	 * @param key
	 * @return Value for the key, null if not present.
	 */
	Number get(String key);
	
	/**
	 * @return Set of metrics
	 */
	Set<Map.Entry<String,Number>> metricsSet();
	
	/**
	 * Returns true when no metric values are held, matching an empty metrics set; timestamp and
	 * host are separate.
	 */
	boolean isEmpty();
	
	/**
	 * @return The time where these values have been measured.
	 */
	long getTimestamp();
	
	/**
	 * @return The name of the host computer.
	 */
	String getHost();
}
