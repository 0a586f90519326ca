/*
 * Publish choices, each labelled from Messages; labels lists the labels in declaration order, and
 * parse returns the constant with exactly that name, or null for null or unknown text.
 */
package com.hcl.test.qs.resultsregistry;

import java.util.Arrays;

public enum PublishAction {
	OFF(Messages.PUBLISH_NEVER),
	PROMPT(Messages.PUBLISH_PROMPT),
	ON(Messages.PUBLISH_AWLAYS);

	private final String label;

	private PublishAction(String label) {
		this.label = label;
	}

	public static String[] labels() {
		return Arrays.stream(PublishAction.values()).map(a -> a.label).toArray(l -> new String[l]);
	}

	public static PublishAction parse(String v) {
		if (v == null) {
			return null;
		}
		
		try {
			return PublishAction.valueOf(v);
		} catch (IllegalArgumentException ex) {
			// Not a valid value
			return null;
		}
	}
}
