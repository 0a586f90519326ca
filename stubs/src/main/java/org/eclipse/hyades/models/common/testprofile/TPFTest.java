/*
 * Stand-in for the host's test log model: the test a run ran.
 */
package org.eclipse.hyades.models.common.testprofile;

public class TPFTest {

	private final String name;

	public TPFTest(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
