/*
 * Stand-in for the host workbench's option model element implementation (see BehaviorPackage).
 */
package com.ibm.rational.test.common.models.behavior.impl;

import com.ibm.rational.test.common.models.behavior.BehaviorPackage;
import com.ibm.rational.test.common.models.behavior.CBOption;

import org.eclipse.emf.ecore.EClass;

public abstract class CBOptionImpl extends CBActionElementImpl implements CBOption {
	@Override
	protected EClass eStaticClass() {
		return BehaviorPackage.eINSTANCE.getCBOption();
	}
}
