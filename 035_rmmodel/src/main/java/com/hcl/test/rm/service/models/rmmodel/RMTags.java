package com.hcl.test.rm.service.models.rmmodel;

import com.ibm.rational.test.common.models.behavior.CBBlock;
import com.ibm.rational.test.common.models.behavior.CBTime;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>RM Tags</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.RMTags#getTags <em>Tags</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.RMTags#getTimes <em>Times</em>}</li>
 * </ul>
 *
 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMTags()
 * @model
 * @generated
 */
public interface RMTags extends CBBlock {
	/**
	 * Returns the value of the '<em><b>Tags</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.String}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Tags</em>' attribute list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Tags</em>' attribute list.
	 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMTags_Tags()
	 * @model
	 * @generated
	 */
	EList<String> getTags();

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
	 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage#getRMTags_Times()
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
	CBTime getPollingInterval();

} // end of interface
