/*
 * Stand-in for the host's lightweight test model: the element types that can be listed.
 */
package com.ibm.rational.test.common.models.behavior.lightweight.extensibility;

public interface ILightweightType {

	String TEST_INVOCATIONS = "testInvocations"; //$NON-NLS-1$
}
