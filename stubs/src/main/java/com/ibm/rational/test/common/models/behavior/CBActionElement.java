/*
 * Stand-in for the host workbench's base model element: holds the temporary (never saved)
 * attributes the editors set on an element.
 */
package com.ibm.rational.test.common.models.behavior;

import org.eclipse.emf.ecore.EObject;

public interface CBActionElement extends EObject {
	Object getTempAttribute(String name);

	void setTempAttribute(String name, Object value);

	void unsetTempAttribute(String name);
}
