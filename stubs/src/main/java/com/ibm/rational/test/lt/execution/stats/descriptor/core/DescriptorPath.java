/*
 * Stand-in for the host workbench's statistics descriptor path: its segments joined by '/'.
 */
package com.ibm.rational.test.lt.execution.stats.descriptor.core;

public class DescriptorPath {
	private final String[] segments;

	public DescriptorPath(String[] segments) {
		this.segments = segments;
	}

	@Override
	public String toString() {
		return String.join("/", segments);
	}
}
