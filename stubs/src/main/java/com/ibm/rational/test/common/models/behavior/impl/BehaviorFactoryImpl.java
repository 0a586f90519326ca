/*
 * Stand-in for the host workbench's behavior model factory implementation (see BehaviorPackage).
 */
package com.ibm.rational.test.common.models.behavior.impl;

import com.ibm.rational.test.common.models.behavior.BehaviorFactory;
import com.ibm.rational.test.common.models.behavior.BehaviorPackage;
import com.ibm.rational.test.common.models.behavior.CBTime;
import com.ibm.rational.test.common.models.behavior.CBTimeUnit;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates behavior model objects. init returns the factory registered for the package's namespace
 * URI, else a new one. create makes only CBTime and throws for any other class. Time units convert
 * from strings through CBTimeUnit.get, which throws when it gives null, and convert to strings
 * through toString.
 */
public class BehaviorFactoryImpl extends EFactoryImpl implements BehaviorFactory {

	public static BehaviorFactory init() {
		BehaviorFactory theFactory = (BehaviorFactory) EPackage.Registry.INSTANCE.getEFactory(BehaviorPackage.eNS_URI);
		return theFactory != null ? theFactory : new BehaviorFactoryImpl();
	}

	@Override
	public EObject create(EClass eClass) {
		if (eClass.getClassifierID() == BehaviorPackage.CB_TIME) {
			return createCBTime();
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		if (eDataType.getClassifierID() == BehaviorPackage.CB_TIME_UNIT) {
			CBTimeUnit result = CBTimeUnit.get(initialValue);
			if (result == null) {
				throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '"
						+ eDataType.getName() + "'");
			}
			return result;
		}
		return super.createFromString(eDataType, initialValue);
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		if (eDataType.getClassifierID() == BehaviorPackage.CB_TIME_UNIT) {
			return instanceValue == null ? null : instanceValue.toString();
		}
		return super.convertToString(eDataType, instanceValue);
	}

	@Override
	public CBTime createCBTime() {
		return new CBTimeImpl();
	}
}
