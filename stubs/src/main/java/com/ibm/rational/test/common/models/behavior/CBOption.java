/*
 * Stand-in for the host workbench's option model element: a set of options stored in a schedule.
 */
package com.ibm.rational.test.common.models.behavior;

import com.ibm.rational.test.common.models.behavior.requirements.CBRequirementTarget;

import org.eclipse.emf.ecore.EObject;

public interface CBOption extends EObject {
	CBRequirementTarget getCBRequirementTarget();
}
