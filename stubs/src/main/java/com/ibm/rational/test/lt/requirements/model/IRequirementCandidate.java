/*
 * Stand-in for the host workbench's performance requirement candidate: a value a requirement can
 * be set on, and the requirement it makes.
 */
package com.ibm.rational.test.lt.requirements.model;

import com.ibm.rational.test.common.models.behavior.requirements.CBOperands;
import com.ibm.rational.test.common.models.behavior.requirements.CBRequirement;

public interface IRequirementCandidate {
	String getName();

	String getDescription();

	boolean isNumeric();

	CBOperands getDefaultOperand();

	String getDefaultValue();

	boolean isDefault();

	boolean isError();

	/** The path of the value in the first statistics format. */
	String getModelPath();

	/** The path of the value in the second statistics format. */
	String getModelPath2();

	CBRequirement createRequirement();
}
