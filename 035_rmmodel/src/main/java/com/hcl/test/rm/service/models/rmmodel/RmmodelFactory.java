package com.hcl.test.rm.service.models.rmmodel;

import com.hcl.test.rm.service.models.rmmodel.impl.RmmodelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.hcl.test.rm.service.models.rmmodel.RmmodelPackage
 * @generated
 */
public interface RmmodelFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	RmmodelFactory eINSTANCE = RmmodelFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>RM Options</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>RM Options</em>'.
	 * @generated
	 */
	RMServiceOptions createRMServiceOptions();

	/**
	 * Returns a new object of class '<em>RM Source</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>RM Source</em>'.
	 * @generated
	 */
	RMSource createRMSource();

	/**
	 * Returns a new object of class '<em>RM Tags</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>RM Tags</em>'.
	 * @generated
	 */
	RMTags createRMTags();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	RmmodelPackage getRmmodelPackage();

} // end of interface
