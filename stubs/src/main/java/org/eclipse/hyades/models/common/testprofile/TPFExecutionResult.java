/*
 * Stand-in for the host's test log model: the result of a run, its test and its verdict lists.
 */
package org.eclipse.hyades.models.common.testprofile;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class TPFExecutionResult {

	private final String name;
	private final TPFTest test;
	private final EList<TPFVerdictList> verdictLists = new BasicEList<TPFVerdictList>();

	public TPFExecutionResult(String name, String testName) {
		this.name = name;
		this.test = testName == null ? null : new TPFTest(testName);
	}

	public String getName() {
		return name;
	}

	public TPFTest getTest() {
		return test;
	}

	public EList<TPFVerdictList> getVerdictLists() {
		return verdictLists;
	}
}
