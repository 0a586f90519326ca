/*
 * Stand-in for the host's test model: a test, its top-level elements and its resources.
 */
package com.ibm.rational.test.lt.models.behavior.lttest;

import com.ibm.rational.test.common.models.behavior.CBActionElement;

public class LTTest extends CBActionElement {

	private final String name;
	private final LTTestResources resources = new LTTestResources();

	public LTTest(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public LTTestResources getResources() {
		return resources;
	}
}
