/*
 * Stand-in for the host workbench's holder of the performance requirements set on an option.
 */
package com.ibm.rational.test.common.models.behavior.requirements;

import java.util.ArrayList;
import java.util.List;

public class CBRequirementTarget {
	private final List<CBRequirement> requirements = new ArrayList<>();

	public List<CBRequirement> getCBRequirements() {
		return requirements;
	}
}
