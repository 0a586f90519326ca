package com.hcl.test.rm.service.models.rmmodel;

import com.ibm.rational.test.common.models.behavior.CBOption;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>RM Options</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#isEnableResourceMonitoring <em>Enable Resource Monitoring</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#isIgnoreInvalidResources <em>Ignore Invalid Resources</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#getSelectionMode <em>Selection Mode</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#getSources <em>Sources</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#getTags <em>Tags</em>}</li>
 * </ul>
 *
 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMServiceOptions()
 * @model
 * @generated
 */
public interface RMServiceOptions extends CBOption {
	/**
	 * Returns the value of the '<em><b>Enable Resource Monitoring</b></em>' attribute.
	 * The default value is <code>"false"</code>.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Enable Resource Monitoring</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Enable Resource Monitoring</em>' attribute.
	 * @see #setEnableResourceMonitoring(boolean)
	 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMServiceOptions_EnableResourceMonitoring()
	 * @model default="false"
	 * @generated
	 */
	boolean isEnableResourceMonitoring();

	/**
	 * Sets the value of the '{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#isEnableResourceMonitoring <em>Enable Resource Monitoring</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Enable Resource Monitoring</em>' attribute.
	 * @see #isEnableResourceMonitoring()
	 * @generated
	 */
	void setEnableResourceMonitoring(boolean value);

	/**
	 * Returns the value of the '<em><b>Ignore Invalid Resources</b></em>' attribute.
	 * The default value is <code>"true"</code>.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Ignore Invalid Resources</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Ignore Invalid Resources</em>' attribute.
	 * @see #setIgnoreInvalidResources(boolean)
	 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMServiceOptions_IgnoreInvalidResources()
	 * @model default="true"
	 * @generated
	 */
	boolean isIgnoreInvalidResources();

	/**
	 * Sets the value of the '{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#isIgnoreInvalidResources <em>Ignore Invalid Resources</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Ignore Invalid Resources</em>' attribute.
	 * @see #isIgnoreInvalidResources()
	 * @generated
	 */
	void setIgnoreInvalidResources(boolean value);

	/**
	 * Returns the value of the '<em><b>Selection Mode</b></em>' attribute.
	 * The default value is <code>"ListOfSources"</code>.
	 * The literals are from the enumeration {@link com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Selection Mode</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Selection Mode</em>' attribute.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode
	 * @see #setSelectionMode(RMSourceSelectionMode)
	 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMServiceOptions_SelectionMode()
	 * @model default="ListOfSources"
	 * @generated
	 */
	RMSourceSelectionMode getSelectionMode();

	/**
	 * Sets the value of the '{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#getSelectionMode <em>Selection Mode</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Selection Mode</em>' attribute.
	 * @see com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode
	 * @see #getSelectionMode()
	 * @generated
	 */
	void setSelectionMode(RMSourceSelectionMode value);

	/**
	 * Returns the value of the '<em><b>Sources</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.test.rm.service.models.rmmodel.RMSource}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Sources</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Sources</em>' containment reference list.
	 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMServiceOptions_Sources()
	 * @model containment="true"
	 * @generated
	 */
	EList<RMSource> getSources();

	/**
	 * Returns the value of the '<em><b>Tags</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Tags</em>' containment reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Tags</em>' containment reference.
	 * @see #setTags(RMTags)
	 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMServiceOptions_Tags()
	 * @model containment="true"
	 * @generated
	 */
	RMTags getTags();

	/**
	 * Sets the value of the '{@link com.hcl.test.rm.service.models.rmmodel.RMServiceOptions#getTags <em>Tags</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Tags</em>' containment reference.
	 * @see #getTags()
	 * @generated
	 */
	void setTags(RMTags value);

} // end of interface
