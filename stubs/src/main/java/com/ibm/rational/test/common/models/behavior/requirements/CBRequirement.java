/*
 * Stand-in for the host workbench's performance requirement: a named check of a value against an
 * operand.
 */
package com.ibm.rational.test.common.models.behavior.requirements;

public class CBRequirement {
	private String name;
	private String description;
	private CBOperands operand;
	private boolean isError;

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOperand(CBOperands operand) {
		this.operand = operand;
	}

	public void setIsError(boolean isError) {
		this.isError = isError;
	}
}
