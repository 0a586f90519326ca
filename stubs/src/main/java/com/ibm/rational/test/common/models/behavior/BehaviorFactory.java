/*
 * Stand-in for the host workbench's behavior model factory: creates the CBTime values of the
 * stand-in behavior package (see BehaviorPackage).
 */
package com.ibm.rational.test.common.models.behavior;

import com.ibm.rational.test.common.models.behavior.impl.BehaviorFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface BehaviorFactory extends EFactory {
	BehaviorFactory eINSTANCE = BehaviorFactoryImpl.init();

	CBTime createCBTime();
}
