/*
 * Stand-in for the host's test log model: the verdict events of one type.
 */
package org.eclipse.hyades.models.common.testprofile;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class TPFVerdictList {

	private final String type;
	private final EList<TPFVerdictEvent> verdictEvents = new BasicEList<TPFVerdictEvent>();

	public TPFVerdictList(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public EList<TPFVerdictEvent> getVerdictEvents() {
		return verdictEvents;
	}
}
