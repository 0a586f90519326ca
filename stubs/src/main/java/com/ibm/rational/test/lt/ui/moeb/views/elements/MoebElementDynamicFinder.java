/*
 * Stand-in for the host's dynamic element finder (part of the host's UI engine, which searches
 * the live application). No application runs here, so it finds no element.
 */
package com.ibm.rational.test.lt.ui.moeb.views.elements;

import java.util.ArrayList;
import java.util.List;

import com.ibm.rational.test.lt.models.behavior.moeb.elements.IMoebElement;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;

public class MoebElementDynamicFinder {

	public MoebElementDynamicFinder(TestStep step, Object context) {
	}

	public List<IMoebElement> findTestStepTarget() {
		return new ArrayList<IMoebElement>();
	}
}
