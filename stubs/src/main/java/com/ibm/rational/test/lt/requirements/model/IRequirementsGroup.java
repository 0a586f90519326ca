/*
 * Stand-in for the host workbench's group of performance requirement candidates, shown as a tree.
 */
package com.ibm.rational.test.lt.requirements.model;

public interface IRequirementsGroup {
	String getGroupName();

	IRequirementsGroup[] getSubGroups();

	IRequirementCandidate[] getRequirementCandidates();
}
