/*
 * Looks up the direct children of an observable container by exact name, keeping the first match,
 * and fails the calling test with an AssertionError listing the names present when none matches.
 * container casts the match, so a data item there throws ClassCastException; names keeps the order
 * of getChildren.
 */
package com.hcl.test.rm.collectors;

import com.hcl.test.rm.model.RMObservable;
import com.hcl.test.rm.model.RMObservableContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds observables of a source's tree by name, as a user picks them.
 */
public final class Observables {

	public static RMObservable child(RMObservableContainer container, String name) {
		for (RMObservable child : container.getChildren()) {
			if (child.getName().equals(name)) {
				return child;
			}
		}
		throw new AssertionError(name + " is not in " + names(container));
	}

	public static RMObservableContainer container(RMObservableContainer container, String name) {
		return (RMObservableContainer) child(container, name);
	}

	public static List<String> names(RMObservableContainer container) {
		List<String> names = new ArrayList<>();
		for (RMObservable child : container.getChildren()) {
			names.add(child.getName());
		}
		return names;
	}
}
