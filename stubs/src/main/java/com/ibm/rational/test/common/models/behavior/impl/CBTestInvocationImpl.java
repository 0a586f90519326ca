/*
 * Stand-in for the host's test model: the invocation of a test, by its workspace path.
 */
package com.ibm.rational.test.common.models.behavior.impl;

import com.ibm.rational.test.common.models.behavior.CBActionElement;

public class CBTestInvocationImpl extends CBActionElement {

	private final String testPath;

	public CBTestInvocationImpl(String testPath) {
		this.testPath = testPath;
	}

	public String getTestPath() {
		return testPath;
	}
}
