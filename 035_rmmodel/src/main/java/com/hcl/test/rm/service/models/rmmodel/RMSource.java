package com.hcl.test.rm.service.models.rmmodel;

import com.ibm.rational.test.common.models.behavior.CBBlock;
import com.ibm.rational.test.common.models.behavior.CBTime;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>RM Source</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getSourceId <em>Source Id</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getTitle <em>Title</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getDataCollectorTitle <em>Data Collector Title</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getTimes <em>Times</em>}</li>
 * </ul>
 *
 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMSource()
 * @model
 * @generated
 */
public interface RMSource extends CBBlock {
	/**
	 * Returns the value of the '<em><b>Source Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Source Id</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Source Id</em>' attribute.
	 * @see #setSourceId(String)
	 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMSource_SourceId()
	 * @model
	 * @generated
	 */
	String getSourceId();

	/**
	 * Sets the value of the '{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getSourceId <em>Source Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Source Id</em>' attribute.
	 * @see #getSourceId()
	 * @generated
	 */
	void setSourceId(String value);

	/**
	 * Returns the value of the '<em><b>Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Title</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Title</em>' attribute.
	 * @see #setTitle(String)
	 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMSource_Title()
	 * @model
	 * @generated
	 */
	String getTitle();

	/**
	 * Sets the value of the '{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getTitle <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Title</em>' attribute.
	 * @see #getTitle()
	 * @generated
	 */
	void setTitle(String value);

	/**
	 * Returns the value of the '<em><b>Data Collector Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Data Collector Title</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Data Collector Title</em>' attribute.
	 * @see #setDataCollectorTitle(String)
	 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMSource_DataCollectorTitle()
	 * @model
	 * @generated
	 */
	String getDataCollectorTitle();

	/**
	 * Sets the value of the '{@link com.hcl.test.rm.service.models.rmmodel.RMSource#getDataCollectorTitle <em>Data Collector Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Data Collector Title</em>' attribute.
	 * @see #getDataCollectorTitle()
	 * @generated
	 */
	void setDataCollectorTitle(String value);

	/**
	 * Returns the value of the '<em><b>Times</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.rational.test.common.models.behavior.CBTime}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Times</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Times</em>' containment reference list.
	 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMSource_Times()
	 * @model containment="true"
	 * @generated
	 */
	EList<CBTime> getTimes();

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @model unique="false"
	 * @generated NOT
	 */
	CBTime getTimeout();



	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @model unique="false"
	 * @generated NOT
	 */
	CBTime getPollingInterval();
} // end of interface
