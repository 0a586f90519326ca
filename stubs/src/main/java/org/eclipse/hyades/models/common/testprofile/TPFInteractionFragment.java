/*
 * Stand-in for the host's test log model: the test element (step) an event belongs to, by id.
 */
package org.eclipse.hyades.models.common.testprofile;

public class TPFInteractionFragment {

	private final String id;

	public TPFInteractionFragment(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
