package com.hcl.test.rm.service.models.rmmodel.impl;

import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSource;
import com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode;
import com.hcl.test.rm.service.models.rmmodel.RMTags;
import com.hcl.test.rm.service.models.rmmodel.RmmodelFactory;
import com.hcl.test.rm.service.models.rmmodel.RmmodelPackage;
import com.ibm.rational.test.common.models.behavior.BehaviorPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Package</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class RmmodelPackageImpl extends EPackageImpl implements RmmodelPackage {
	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass rmServiceOptionsEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass rmSourceEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EClass rmTagsEClass = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private EEnum rmSourceSelectionModeEEnum = null;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #init()
	 * @generated
	 */
	private RmmodelPackageImpl() {
		super("com.hcl.test.rm.service.models.rmmodel", RmmodelFactory.eINSTANCE);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #init()
	 * @generated
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
	 *
	 * <p>This method is used to initialize {@link RmmodelPackage#eINSTANCE} when that field is accessed.
	 * Clients should not invoke it directly. Instead, they should simply access that field to obtain the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 * @generated
	 */
	public static RmmodelPackage init() {
		if (isInited)
			return (RmmodelPackage) EPackage.Registry.INSTANCE.getEPackage("com.hcl.test.rm.service.models.rmmodel");

		// Obtain or create and register package
		RmmodelPackageImpl theRmmodelPackage = (RmmodelPackageImpl) (EPackage.Registry.INSTANCE.get(
				"com.hcl.test.rm.service.models.rmmodel") instanceof RmmodelPackageImpl
						? EPackage.Registry.INSTANCE.get("com.hcl.test.rm.service.models.rmmodel") : new RmmodelPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		BehaviorPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theRmmodelPackage.createPackageContents();

		// Initialize created meta-data
		theRmmodelPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theRmmodelPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.hcl.test.rm.service.models.rmmodel", theRmmodelPackage);
		return theRmmodelPackage;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getRMServiceOptions() {
		return rmServiceOptionsEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getRMServiceOptions_EnableResourceMonitoring() {
		return (EAttribute) rmServiceOptionsEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getRMServiceOptions_IgnoreInvalidResources() {
		return (EAttribute) rmServiceOptionsEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getRMServiceOptions_SelectionMode() {
		return (EAttribute) rmServiceOptionsEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getRMServiceOptions_Sources() {
		return (EReference) rmServiceOptionsEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getRMServiceOptions_Tags() {
		return (EReference) rmServiceOptionsEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getRMSource() {
		return rmSourceEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getRMSource_SourceId() {
		return (EAttribute) rmSourceEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getRMSource_Title() {
		return (EAttribute) rmSourceEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getRMSource_DataCollectorTitle() {
		return (EAttribute) rmSourceEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getRMSource_Times() {
		return (EReference) rmSourceEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EOperation getRMSource__GetTimeout() {
		return (EOperation) rmSourceEClass.getEOperations().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EOperation getRMSource__GetPollingInterval() {
		return (EOperation) rmSourceEClass.getEOperations().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EClass getRMTags() {
		return rmTagsEClass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EAttribute getRMTags_Tags() {
		return (EAttribute) rmTagsEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EReference getRMTags_Times() {
		return (EReference) rmTagsEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EOperation getRMTags__GetPollingInterval() {
		return (EOperation) rmTagsEClass.getEOperations().get(0);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EEnum getRMSourceSelectionMode() {
		return rmSourceSelectionModeEEnum;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public RmmodelFactory getRmmodelFactory() {
		return (RmmodelFactory) getEFactoryInstance();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Create classes and their features
		rmServiceOptionsEClass = createEClass(0);
		createEAttribute(rmServiceOptionsEClass, 5);
		createEAttribute(rmServiceOptionsEClass, 6);
		createEAttribute(rmServiceOptionsEClass, 7);
		createEReference(rmServiceOptionsEClass, 8);
		createEReference(rmServiceOptionsEClass, 9);

		rmSourceEClass = createEClass(1);
		createEAttribute(rmSourceEClass, 5);
		createEAttribute(rmSourceEClass, 6);
		createEAttribute(rmSourceEClass, 7);
		createEReference(rmSourceEClass, 8);
		createEOperation(rmSourceEClass, 0);
		createEOperation(rmSourceEClass, 1);

		rmTagsEClass = createEClass(2);
		createEAttribute(rmTagsEClass, 5);
		createEReference(rmTagsEClass, 6);
		createEOperation(rmTagsEClass, 0);

		// Create enums
		rmSourceSelectionModeEEnum = createEEnum(3);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		// Initialize package
		setName("rmmodel");
		setNsPrefix("com.hcl.test.rm.service.models.rmmodel");
		setNsURI("com.hcl.test.rm.service.models.rmmodel");

		// Obtain other dependent packages
		BehaviorPackage theBehaviorPackage = (BehaviorPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.rational.test.common.models.behavior");

		// Add supertypes to classes
		rmServiceOptionsEClass.getESuperTypes().add(theBehaviorPackage.getCBOption());
		rmSourceEClass.getESuperTypes().add(theBehaviorPackage.getCBBlock());
		rmTagsEClass.getESuperTypes().add(theBehaviorPackage.getCBBlock());

		// Initialize classes, features, and operations; add parameters
		initEClass(rmServiceOptionsEClass, RMServiceOptions.class, "RMServiceOptions", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getRMServiceOptions_EnableResourceMonitoring(), ecorePackage.getEBoolean(),
				"enableResourceMonitoring", "false", 1, 1, RMServiceOptions.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getRMServiceOptions_IgnoreInvalidResources(), ecorePackage.getEBoolean(),
				"ignoreInvalidResources", "true", 1, 1, RMServiceOptions.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getRMServiceOptions_SelectionMode(), this.getRMSourceSelectionMode(), "selectionMode",
				"LIST_OF_SOURCES", 1, 1, RMServiceOptions.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getRMServiceOptions_Sources(), this.getRMSource(), null, "sources", null, 0, -1,
				RMServiceOptions.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				!IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getRMServiceOptions_Tags(), this.getRMTags(), null, "tags", null, 0, 1, RMServiceOptions.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(rmSourceEClass, RMSource.class, "RMSource", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getRMSource_SourceId(), ecorePackage.getEString(), "sourceId", null, 1, 1, RMSource.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getRMSource_Title(), ecorePackage.getEString(), "title", null, 1, 1, RMSource.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getRMSource_DataCollectorTitle(), ecorePackage.getEString(), "dataCollectorTitle", null, 1, 1,
				RMSource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEReference(getRMSource_Times(), theBehaviorPackage.getCBTime(), null, "times", null, 0, -1, RMSource.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEOperation(getRMSource__GetTimeout(), theBehaviorPackage.getCBTime(), "getTimeout", 1, 1,
				IS_UNIQUE, !IS_ORDERED);

		initEOperation(getRMSource__GetPollingInterval(), theBehaviorPackage.getCBTime(), "getPollingInterval", 1,
				1, IS_UNIQUE, !IS_ORDERED);

		initEClass(rmTagsEClass, RMTags.class, "RMTags", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getRMTags_Tags(), ecorePackage.getEString(), "tags", null, 0, -1, RMTags.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getRMTags_Times(), theBehaviorPackage.getCBTime(), null, "times", null, 0, -1, RMTags.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEOperation(getRMTags__GetPollingInterval(), theBehaviorPackage.getCBTime(), "getPollingInterval", 1, 1,
				IS_UNIQUE, !IS_ORDERED);

		// Initialize enums and add enum literals
		initEEnum(rmSourceSelectionModeEEnum, RMSourceSelectionMode.class, "RMSourceSelectionMode");
		addEEnumLiteral(rmSourceSelectionModeEEnum, RMSourceSelectionMode.LIST_OF_SOURCES);
		addEEnumLiteral(rmSourceSelectionModeEEnum, RMSourceSelectionMode.LIST_OF_TAGS);

		// Create resource
		createResource("com.hcl.test.rm.service.models.rmmodel");
	}

} //RmmodelPackageImpl
