/*
 * Stand-in for the host workbench's behavior model package (the EMF package that schedule options and
 * blocks extend). Only what the plug-ins call: the package, its classes CBOption, CBBlock and CBTime
 * and the CBTimeUnit enum. CBOption and CBBlock each have exactly five features (the shared
 * CBActionElement ones) and no operations, as the plug-ins' generated feature ids assume.
 */
package com.ibm.rational.test.common.models.behavior;

import com.ibm.rational.test.common.models.behavior.impl.BehaviorPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;

public interface BehaviorPackage extends EPackage {
	String eNAME = "behavior";

	String eNS_URI = "com.ibm.rational.test.common.models.behavior";

	String eNS_PREFIX = "com.ibm.rational.test.common.models.behavior";

	BehaviorPackage eINSTANCE = BehaviorPackageImpl.init();

	int CB_ACTION_ELEMENT = 0;
	int CB_ACTION_ELEMENT__DISABLED_COUNT = 0;
	int CB_ACTION_ELEMENT__TRANSFORM_ID = 1;
	int CB_ACTION_ELEMENT__ALWAYS_LOG = 2;
	int CB_ACTION_ELEMENT__CB_REQUIREMENT_TARGET = 3;
	int CB_ACTION_ELEMENT__CB_ERRORS = 4;
	int CB_ACTION_ELEMENT_FEATURE_COUNT = 5;

	int CB_OPTION = 1;

	int CB_BLOCK = 2;

	int CB_TIME = 3;
	int CB_TIME__DURATION = 0;
	int CB_TIME__UNIT = 1;

	int CB_TIME_UNIT = 4;

	EClass getCBActionElement();

	EClass getCBOption();

	EClass getCBBlock();

	EClass getCBTime();

	EEnum getCBTimeUnit();
}
