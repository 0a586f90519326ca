/*
 * Stand-in for the host's UI element model: an element of a page's hierarchy.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.elements;

public interface IMoebElement {

	IMoebElement getParent();

	String getKind();

	/** The element's properties as a JSON object. */
	String getJSONProperties();
}
