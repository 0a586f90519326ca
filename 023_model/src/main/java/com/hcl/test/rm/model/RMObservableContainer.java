/*
 * Inner node of the observable tree that holds child observables, containers and leaf data alike,
 * in insertion order, plus two flags for lazy loading and refreshing. The child list is created on
 * the first add, and clearChildren drops it back to null.
 */
package com.hcl.test.rm.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Schema(description = "Group of observable datas or other containers in the observable tree")
public class RMObservableContainer
extends RMObservable
{
	// ////////////////////////////////////////////////////////////////////////
	// //////////////////////////// INSTANCE VARIABLES //////////////////////////
	// ////////////////////////////////////////////////////////////////////////

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@Schema(description = "Whether children can be lazily loaded")
	private boolean lazy;

	/**
	 * NON_DEFAULT here and on lazy omits a false flag from JSON, so clients see each flag only
	 * when it is true.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@Schema(description = "Whether children can be refreshed")
	private boolean refreshable;

	@Schema(description = "Children can be made of any of concrete RMObservable, i.e. RMObservableContainer and RMObservableData")
	private List<RMObservable> children;

	// ////////////////////////////////////////////////////////////////////////
	// ///////////////////////////// GETTERS AND SETTERS //////////////////////////
	// ////////////////////////////////////////////////////////////////////////

	public void setLazy(boolean lazy)
	{
		this.lazy = lazy;
	}

	public boolean isLazy()
	{
		return this.lazy;
	}

	public void setRefreshable(boolean refreshable)
	{
		this.refreshable = refreshable;
	}

	public boolean isRefreshable()
	{
		return this.refreshable;
	}

	void addChild(RMObservable child)
	{
		if (this.children == null)
		{
			this.children = new ArrayList<>();
		}
		this.children.add(child);
	}

	/**
	 * Appends after the existing children in the given collection's iteration order, and
	 * duplicates are kept.
	 */
	void addAllChildren(Collection<? extends RMObservable> allChildren)
	{
		if (this.children == null)
		{
			this.children = new ArrayList<>();
		}
		this.children.addAll(allChildren);
	}

	void clearChildren()
	{
		this.children = null;
	}

	/**
	 * Returns the live list, not a copy; it is null until a child is added and again after
	 * clearChildren.
	 */
	public List<RMObservable> getChildren()
	{
		return this.children;
	}
}
