/*
 * Stand-in for the host's test log model: the verdict of one step, its event type and the text
 * the playback wrote for it.
 */
package org.eclipse.hyades.models.common.testprofile;

public class TPFVerdictEvent {

	private final String name;
	private final String eventType;
	private final TPFInteractionFragment interactionFragment;
	private final String text;

	public TPFVerdictEvent(String name, String eventType, String fragmentId, String text) {
		this.name = name;
		this.eventType = eventType;
		this.interactionFragment = fragmentId == null ? null : new TPFInteractionFragment(fragmentId);
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getEventType() {
		return eventType;
	}

	public TPFInteractionFragment getInteractionFragment() {
		return interactionFragment;
	}

	public String getText() {
		return text;
	}
}
