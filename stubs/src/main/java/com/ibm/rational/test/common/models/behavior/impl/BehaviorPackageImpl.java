/*
 * Stand-in for the host workbench's behavior model package implementation (see BehaviorPackage).
 */
package com.ibm.rational.test.common.models.behavior.impl;

import com.ibm.rational.test.common.models.behavior.BehaviorFactory;
import com.ibm.rational.test.common.models.behavior.BehaviorPackage;
import com.ibm.rational.test.common.models.behavior.CBActionElement;
import com.ibm.rational.test.common.models.behavior.CBBlock;
import com.ibm.rational.test.common.models.behavior.CBOption;
import com.ibm.rational.test.common.models.behavior.CBTime;
import com.ibm.rational.test.common.models.behavior.CBTimeUnit;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds and registers the behavior model's metadata once. The first init creates the classes and
 * attributes, then sets their names, types, defaults and supertypes, freezes the package and puts
 * it in the global registry; later calls return the registered package. CBOption and CBBlock
 * extend the abstract CBActionElement, whose attributes are made by feature id in a loop and then
 * read back by index. CBTime alone is concrete, with a required duration defaulting to 0 and a
 * unit defaulting to SECONDS. The requirement target and the errors are transient, so they are not
 * saved.
 */
public class BehaviorPackageImpl extends EPackageImpl implements BehaviorPackage {
	private EClass cbActionElementEClass;
	private EClass cbOptionEClass;
	private EClass cbBlockEClass;
	private EClass cbTimeEClass;
	private EEnum cbTimeUnitEEnum;

	private BehaviorPackageImpl() {
		super(eNS_URI, BehaviorFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	public static BehaviorPackage init() {
		if (isInited) {
			return (BehaviorPackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		}
		BehaviorPackageImpl thePackage = new BehaviorPackageImpl();
		isInited = true;
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		return thePackage;
	}

	@Override
	public EClass getCBActionElement() {
		return cbActionElementEClass;
	}

	@Override
	public EClass getCBOption() {
		return cbOptionEClass;
	}

	@Override
	public EClass getCBBlock() {
		return cbBlockEClass;
	}

	@Override
	public EClass getCBTime() {
		return cbTimeEClass;
	}

	@Override
	public EEnum getCBTimeUnit() {
		return cbTimeUnitEEnum;
	}

	private void createPackageContents() {
		cbActionElementEClass = createEClass(CB_ACTION_ELEMENT);
		for (int id = 0; id < CB_ACTION_ELEMENT_FEATURE_COUNT; id++) {
			createEAttribute(cbActionElementEClass, id);
		}
		cbOptionEClass = createEClass(CB_OPTION);
		cbBlockEClass = createEClass(CB_BLOCK);
		cbTimeEClass = createEClass(CB_TIME);
		createEAttribute(cbTimeEClass, CB_TIME__DURATION);
		createEAttribute(cbTimeEClass, CB_TIME__UNIT);
		cbTimeUnitEEnum = createEEnum(CB_TIME_UNIT);
	}

	private void initializePackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		cbOptionEClass.getESuperTypes().add(cbActionElementEClass);
		cbBlockEClass.getESuperTypes().add(cbActionElementEClass);

		initEClass(cbActionElementEClass, CBActionElement.class, "CBActionElement", IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute((EAttribute) cbActionElementEClass.getEStructuralFeatures().get(0),
				ecorePackage.getEInt(), "disabledCount", "0", 0, 1, CBActionElement.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) cbActionElementEClass.getEStructuralFeatures().get(1),
				ecorePackage.getEString(), "transformId", null, 0, 1, CBActionElement.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) cbActionElementEClass.getEStructuralFeatures().get(2),
				ecorePackage.getEBoolean(), "alwaysLog", "false", 0, 1, CBActionElement.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The requirements and the errors of an element are kept in memory only.
		initEAttribute((EAttribute) cbActionElementEClass.getEStructuralFeatures().get(3),
				ecorePackage.getEJavaObject(), "CBRequirementTarget", null, 0, 1, CBActionElement.class, IS_TRANSIENT,
				!IS_VOLATILE, !IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) cbActionElementEClass.getEStructuralFeatures().get(4),
				ecorePackage.getEJavaObject(), "CBErrors", null, 0, 1, CBActionElement.class, IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(cbOptionEClass, CBOption.class, "CBOption", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(cbBlockEClass, CBBlock.class, "CBBlock", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(cbTimeEClass, CBTime.class, "CBTime", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute((EAttribute) cbTimeEClass.getEStructuralFeatures().get(0),
				ecorePackage.getELong(), "duration", "0", 1, 1, CBTime.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute((EAttribute) cbTimeEClass.getEStructuralFeatures().get(1),
				cbTimeUnitEEnum, "unit", "SECONDS", 1, 1, CBTime.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEEnum(cbTimeUnitEEnum, CBTimeUnit.class, "CBTimeUnit");
		for (CBTimeUnit unit : CBTimeUnit.values()) {
			addEEnumLiteral(cbTimeUnitEEnum, unit);
		}

		createResource(eNS_URI);
	}
}
