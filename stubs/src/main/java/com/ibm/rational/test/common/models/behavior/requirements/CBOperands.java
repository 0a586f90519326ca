/*
 * Stand-in for the host workbench's requirement operands (the one the plug-ins use).
 */
package com.ibm.rational.test.common.models.behavior.requirements;

public enum CBOperands {
	LESS_THAN_OR_EQUAL_TO
}
