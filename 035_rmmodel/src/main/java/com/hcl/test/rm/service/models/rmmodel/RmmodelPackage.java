package com.hcl.test.rm.service.models.rmmodel;

import com.hcl.test.rm.service.models.rmmodel.impl.RmmodelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelFactory
 * @model kind="package"
 * @generated
 */
public interface RmmodelPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "rmmodel";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "com.hcl.test.rm.service.models.rmmodel";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "com.hcl.test.rm.service.models.rmmodel";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	RmmodelPackage eINSTANCE = RmmodelPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.hcl.test.rm.service.models.rmmodel.impl.RMServiceOptionsImpl <em>RM Options</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.hcl.test.rm.service.models.rmmodel.impl.RMServiceOptionsImpl
	 * @see com.hcl.test.rm.service.models.rmmodel.impl.RmmodelPackageImpl#getRMServiceOptions()
	 * @generated
	 */
	int RM_SERVICE_OPTIONS = 0;

	/**
	 * The feature id for the '<em><b>Disabled Count</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SERVICE_OPTIONS__DISABLED_COUNT = 0;

	/**
	 * The feature id for the '<em><b>Transform Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SERVICE_OPTIONS__TRANSFORM_ID = 1;

	/**
	 * The feature id for the '<em><b>Always Log</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SERVICE_OPTIONS__ALWAYS_LOG = 2;

	/**
	 * The feature id for the '<em><b>CB Requirement Target</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SERVICE_OPTIONS__CB_REQUIREMENT_TARGET = 3;

	/**
	 * The feature id for the '<em><b>CB Errors</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SERVICE_OPTIONS__CB_ERRORS = 4;

	/**
	 * The feature id for the '<em><b>Enable Resource Monitoring</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SERVICE_OPTIONS__ENABLE_RESOURCE_MONITORING = 5;

	/**
	 * The feature id for the '<em><b>Ignore Invalid Resources</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SERVICE_OPTIONS__IGNORE_INVALID_RESOURCES = 6;

	/**
	 * The feature id for the '<em><b>Selection Mode</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SERVICE_OPTIONS__SELECTION_MODE = 7;

	/**
	 * The feature id for the '<em><b>Sources</b></em>' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SERVICE_OPTIONS__SOURCES = 8;

	/**
	 * The feature id for the '<em><b>Tags</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SERVICE_OPTIONS__TAGS = 9;

	/**
	 * The number of structural features of the '<em>RM Options</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SERVICE_OPTIONS_FEATURE_COUNT = 10;

	/**
	 * The meta object id for the '{@link com.hcl.test.rm.service.models.rmmodel.impl.RMSourceImpl <em>RM Source</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.hcl.test.rm.service.models.rmmodel.impl.RMSourceImpl
	 * @see com.hcl.test.rm.service.models.rmmodel.impl.RmmodelPackageImpl#getRMSource()
	 * @generated
	 */
	int RM_SOURCE = 1;

	/**
	 * The feature id for the '<em><b>Disabled Count</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE__DISABLED_COUNT = 0;

	/**
	 * The feature id for the '<em><b>Transform Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE__TRANSFORM_ID = 1;

	/**
	 * The feature id for the '<em><b>Always Log</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE__ALWAYS_LOG = 2;

	/**
	 * The feature id for the '<em><b>CB Requirement Target</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE__CB_REQUIREMENT_TARGET = 3;

	/**
	 * The feature id for the '<em><b>CB Errors</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE__CB_ERRORS = 4;

	/**
	 * The feature id for the '<em><b>Source Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE__SOURCE_ID = 5;

	/**
	 * The feature id for the '<em><b>Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE__TITLE = 6;

	/**
	 * The feature id for the '<em><b>Data Collector Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE__DATA_COLLECTOR_TITLE = 7;

	/**
	 * The feature id for the '<em><b>Times</b></em>' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE__TIMES = 8;

	/**
	 * The number of structural features of the '<em>RM Source</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE_FEATURE_COUNT = 9;

	/**
	 * The operation id for the '<em>Get Timeout</em>' operation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE___GET_TIMEOUT = 0;

	/**
	 * The operation id for the '<em>Get Polling Interval</em>' operation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE___GET_POLLING_INTERVAL = 1;

	/**
	 * The number of operations of the '<em>RM Source</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_SOURCE_OPERATION_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.hcl.test.rm.service.models.rmmodel.impl.RMTagsImpl <em>RM Tags</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.hcl.test.rm.service.models.rmmodel.impl.RMTagsImpl
	 * @see com.hcl.test.rm.service.models.rmmodel.impl.RmmodelPackageImpl#getRMTags()
	 * @generated
	 */
	int RM_TAGS = 2;

	/**
	 * The feature id for the '<em><b>Disabled Count</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_TAGS__DISABLED_COUNT = 0;

	/**
	 * The feature id for the '<em><b>Transform Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_TAGS__TRANSFORM_ID = 1;

	/**
	 * The feature id for the '<em><b>Always Log</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_TAGS__ALWAYS_LOG = 2;

	/**
	 * The feature id for the '<em><b>CB Requirement Target</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_TAGS__CB_REQUIREMENT_TARGET = 3;

	/**
	 * The feature id for the '<em><b>CB Errors</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_TAGS__CB_ERRORS = 4;

	/**
	 * The feature id for the '<em><b>Tags</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_TAGS__TAGS = 5;

	/**
	 * The feature id for the '<em><b>Times</b></em>' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_TAGS__TIMES = 6;

	/**
	 * The number of structural features of the '<em>RM Tags</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_TAGS_FEATURE_COUNT = 7;

	/**
	 * The operation id for the '<em>Get Polling Interval</em>' operation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_TAGS___GET_POLLING_INTERVAL = 0;

	/**
	 * The number of operations of the '<em>RM Tags</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int RM_TAGS_OPERATION_COUNT = 1;

	/**
	 * The meta object id for the '{@link com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode <em>RM Source Selection Mode</em>}' enum.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode
	 * @see com.hcl.test.rm.service.models.rmmodel.impl.RmmodelPackageImpl#getRMSourceSelectionMode()
	 * @generated
	 */
	int RM_SOURCE_SELECTION_MODE = 3;


	/**
	 * Returns the meta object for class '{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions <em>RM Options</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>RM Options</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMServiceOptions
	 * @generated
	 */
	EClass getRMServiceOptions();

	/**
	 * Returns the meta object for the attribute '{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#isEnableResourceMonitoring <em>Enable Resource Monitoring</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Enable Resource Monitoring</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#isEnableResourceMonitoring()
	 * @see #getRMServiceOptions()
	 * @generated
	 */
	EAttribute getRMServiceOptions_EnableResourceMonitoring();

	/**
	 * Returns the meta object for the attribute '{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#isIgnoreInvalidResources <em>Ignore Invalid Resources</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Ignore Invalid Resources</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#isIgnoreInvalidResources()
	 * @see #getRMServiceOptions()
	 * @generated
	 */
	EAttribute getRMServiceOptions_IgnoreInvalidResources();

	/**
	 * Returns the meta object for the attribute '{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#getSelectionMode <em>Selection Mode</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Selection Mode</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#getSelectionMode()
	 * @see #getRMServiceOptions()
	 * @generated
	 */
	EAttribute getRMServiceOptions_SelectionMode();

	/**
	 * Returns the meta object for the containment reference list '{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#getSources <em>Sources</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Sources</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#getSources()
	 * @see #getRMServiceOptions()
	 * @generated
	 */
	EReference getRMServiceOptions_Sources();

	/**
	 * Returns the meta object for the containment reference '{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#getTags <em>Tags</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference '<em>Tags</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#getTags()
	 * @see #getRMServiceOptions()
	 * @generated
	 */
	EReference getRMServiceOptions_Tags();

	/**
	 * Returns the meta object for class '{@link com.hcl.test.rm.service.models.rmmodel.RMSource <em>RM Source</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>RM Source</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMSource
	 * @generated
	 */
	EClass getRMSource();

	/**
	 * Returns the meta object for the attribute '{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getSourceId <em>Source Id</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Source Id</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMSource#getSourceId()
	 * @see #getRMSource()
	 * @generated
	 */
	EAttribute getRMSource_SourceId();

	/**
	 * Returns the meta object for the attribute '{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getTitle <em>Title</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Title</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMSource#getTitle()
	 * @see #getRMSource()
	 * @generated
	 */
	EAttribute getRMSource_Title();

	/**
	 * Returns the meta object for the attribute '{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getDataCollectorTitle <em>Data Collector Title</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Data Collector Title</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMSource#getDataCollectorTitle()
	 * @see #getRMSource()
	 * @generated
	 */
	EAttribute getRMSource_DataCollectorTitle();

	/**
	 * Returns the meta object for the containment reference list '{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getTimes <em>Times</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Times</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMSource#getTimes()
	 * @see #getRMSource()
	 * @generated
	 */
	EReference getRMSource_Times();

	/**
	 * Returns the meta object for the '{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getTimeout() <em>Get Timeout</em>}' operation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the '<em>Get Timeout</em>' operation.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMSource#getTimeout()
	 * @generated
	 */
	EOperation getRMSource__GetTimeout();

	/**
	 * Returns the meta object for the '{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getPollingInterval() <em>Get Polling Interval</em>}' operation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the '<em>Get Polling Interval</em>' operation.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMSource#getPollingInterval()
	 * @generated
	 */
	EOperation getRMSource__GetPollingInterval();

	/**
	 * Returns the meta object for class '{@link com.hcl.test.rm.service.models.rmmodel.RMTags <em>RM Tags</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>RM Tags</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMTags
	 * @generated
	 */
	EClass getRMTags();

	/**
	 * Returns the meta object for the attribute list '{@link com.hcl.test.rm.service.models.rmmodel.RMTags#getTags <em>Tags</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>Tags</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMTags#getTags()
	 * @see #getRMTags()
	 * @generated
	 */
	EAttribute getRMTags_Tags();

	/**
	 * Returns the meta object for the containment reference list '{@link com.hcl.test.rm.service.models.rmmodel.RMTags#getTimes <em>Times</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Times</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMTags#getTimes()
	 * @see #getRMTags()
	 * @generated
	 */
	EReference getRMTags_Times();

	/**
	 * Returns the meta object for the '{@link com.hcl.test.rm.service.models.rmmodel.RMTags#getPollingInterval() <em>Get Polling Interval</em>}' operation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the '<em>Get Polling Interval</em>' operation.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMTags#getPollingInterval()
	 * @generated
	 */
	EOperation getRMTags__GetPollingInterval();

	/**
	 * Returns the meta object for enum '{@link com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode <em>RM Source Selection Mode</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for enum '<em>RM Source Selection Mode</em>'.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode
	 * @generated
	 */
	EEnum getRMSourceSelectionMode();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	RmmodelFactory getRmmodelFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each operation of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.hcl.test.rm.service.models.rmmodel.impl.RMServiceOptionsImpl <em>RM Options</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.hcl.test.rm.service.models.rmmodel.impl.RMServiceOptionsImpl
		 * @see com.hcl.test.rm.service.models.rmmodel.impl.RmmodelPackageImpl#getRMServiceOptions()
		 * @generated
		 */
		EClass RM_SERVICE_OPTIONS = eINSTANCE.getRMServiceOptions();

		/**
		 * The meta object literal for the '<em><b>Enable Resource Monitoring</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute RM_SERVICE_OPTIONS__ENABLE_RESOURCE_MONITORING = eINSTANCE.getRMServiceOptions_EnableResourceMonitoring();

		/**
		 * The meta object literal for the '<em><b>Ignore Invalid Resources</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute RM_SERVICE_OPTIONS__IGNORE_INVALID_RESOURCES = eINSTANCE.getRMServiceOptions_IgnoreInvalidResources();

		/**
		 * The meta object literal for the '<em><b>Selection Mode</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute RM_SERVICE_OPTIONS__SELECTION_MODE = eINSTANCE.getRMServiceOptions_SelectionMode();

		/**
		 * The meta object literal for the '<em><b>Sources</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference RM_SERVICE_OPTIONS__SOURCES = eINSTANCE.getRMServiceOptions_Sources();

		/**
		 * The meta object literal for the '<em><b>Tags</b></em>' containment reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference RM_SERVICE_OPTIONS__TAGS = eINSTANCE.getRMServiceOptions_Tags();

		/**
		 * The meta object literal for the '{@link com.hcl.test.rm.service.models.rmmodel.impl.RMSourceImpl <em>RM Source</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.hcl.test.rm.service.models.rmmodel.impl.RMSourceImpl
		 * @see com.hcl.test.rm.service.models.rmmodel.impl.RmmodelPackageImpl#getRMSource()
		 * @generated
		 */
		EClass RM_SOURCE = eINSTANCE.getRMSource();

		/**
		 * The meta object literal for the '<em><b>Source Id</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute RM_SOURCE__SOURCE_ID = eINSTANCE.getRMSource_SourceId();

		/**
		 * The meta object literal for the '<em><b>Title</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute RM_SOURCE__TITLE = eINSTANCE.getRMSource_Title();

		/**
		 * The meta object literal for the '<em><b>Data Collector Title</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute RM_SOURCE__DATA_COLLECTOR_TITLE = eINSTANCE.getRMSource_DataCollectorTitle();

		/**
		 * The meta object literal for the '<em><b>Times</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference RM_SOURCE__TIMES = eINSTANCE.getRMSource_Times();

		/**
		 * The meta object literal for the '<em><b>Get Timeout</b></em>' operation.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EOperation RM_SOURCE___GET_TIMEOUT = eINSTANCE.getRMSource__GetTimeout();

		/**
		 * The meta object literal for the '<em><b>Get Polling Interval</b></em>' operation.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EOperation RM_SOURCE___GET_POLLING_INTERVAL = eINSTANCE.getRMSource__GetPollingInterval();

		/**
		 * The meta object literal for the '{@link com.hcl.test.rm.service.models.rmmodel.impl.RMTagsImpl <em>RM Tags</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.hcl.test.rm.service.models.rmmodel.impl.RMTagsImpl
		 * @see com.hcl.test.rm.service.models.rmmodel.impl.RmmodelPackageImpl#getRMTags()
		 * @generated
		 */
		EClass RM_TAGS = eINSTANCE.getRMTags();

		/**
		 * The meta object literal for the '<em><b>Tags</b></em>' attribute list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute RM_TAGS__TAGS = eINSTANCE.getRMTags_Tags();

		/**
		 * The meta object literal for the '<em><b>Times</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference RM_TAGS__TIMES = eINSTANCE.getRMTags_Times();

		/**
		 * The meta object literal for the '<em><b>Get Polling Interval</b></em>' operation.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EOperation RM_TAGS___GET_POLLING_INTERVAL = eINSTANCE.getRMTags__GetPollingInterval();

		/**
		 * The meta object literal for the '{@link com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode <em>RM Source Selection Mode</em>}' enum.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode
		 * @see com.hcl.test.rm.service.models.rmmodel.impl.RmmodelPackageImpl#getRMSourceSelectionMode()
		 * @generated
		 */
		EEnum RM_SOURCE_SELECTION_MODE = eINSTANCE.getRMSourceSelectionMode();

	}

} // end of interface
