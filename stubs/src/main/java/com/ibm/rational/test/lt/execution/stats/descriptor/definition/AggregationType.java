/*
 * Stand-in for the host workbench's counter aggregation kinds (the ones the plug-ins write).
 */
package com.ibm.rational.test.lt.execution.stats.descriptor.definition;

public enum AggregationType {
	/** A text value, not aggregated. */
	TEXT_NONE,
	/** A numeric value aggregated as a range (min, max, mean). */
	VALUE_RANGE
}
