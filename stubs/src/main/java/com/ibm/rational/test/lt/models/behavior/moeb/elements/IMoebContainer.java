/*
 * Stand-in for the host's UI element model: an element holding others.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.elements;

import java.util.List;

public interface IMoebContainer extends IMoebElement {

	List<IMoebElement> getChildren();
}
