/*
 * Stand-in for the host's UI test model: the steps run against one application.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.test;

import org.eclipse.emf.common.util.EList;

import com.ibm.rational.test.common.models.behavior.CBActionElement;

public class ApplicationContext extends CBActionElement {

	public EList<CBActionElement> getSteps() {
		return getElements();
	}
}
