/*
 * Stand-in for the host workbench's block model element (an element holding others), with the
 * temporary (never saved) attributes the editors set on it.
 */
package com.ibm.rational.test.common.models.behavior;

import org.eclipse.emf.ecore.EObject;

public interface CBBlock extends EObject {
	Object getTempAttribute(String name);

	void setTempAttribute(String name, Object value);

	void unsetTempAttribute(String name);
}
