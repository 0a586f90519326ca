package com.hcl.test.rm.model;

import java.util.Collection;

/**
 * Builds containers. Lazy and refreshable flags are only ever switched on, never off.
 */
public class RMObservableContainerBuilder extends RMObservableBuilder<RMObservableContainerBuilder> {
	private boolean lazyChildren;
	private boolean refreshableChildren;
	
	public RMObservableContainerBuilder(RMObservableContainer parent) {
		super(parent);
	}

	public RMObservableContainerBuilder withLazyChildren() {
		lazyChildren = true;
		return this;
	}

	public RMObservableContainerBuilder withRefreshableChildren() {
		refreshableChildren = true;
		return this;
	}

	public RMObservableContainer build() {
		final RMObservableContainer instance = new RMObservableContainer();
		super.build(instance);
		if (lazyChildren)
			instance.setLazy(true);
		if (refreshableChildren)
			instance.setRefreshable(true);
		return instance;
	}

	/**
	 * Clears all children of a given parent.
	 * 
	 * @param parent the parent from which to remove all children
	 */
	public static void clearChildren(RMObservableContainer parent) {
		parent.clearChildren();
	}

	/**
	 * Adds a set of observables to a given parent.
	 * If {@code cleanBefore} is true, all current children of the parent are removed before adding the new set.
	 * 
	 * @param parent the parent to which to add the observables
	 * @param allChildren the collection of observables to be added as children
	 * @param cleanBefore true to clean up all current children of the parent before adding the new set
	 */
	public static void addAllObservables(RMObservableContainer parent, Collection<? extends RMObservable> allChildren, boolean cleanBefore) {
		// With cleanBefore false, the new children are appended after the existing ones.
		if (cleanBefore)
			parent.clearChildren();
		parent.addAllChildren(allChildren);
	}
}
