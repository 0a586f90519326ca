/*
 * Shared builder logic for observables in a container tree. It holds the parent, a name, and
 * either a literal or an NLS-keyed description and explanation, then fills an RMObservable in
 * build(instance). The id is derived from the parent id and the sanitized name, and the instance
 * is attached to the parent only after addToParent() has been called. When assertions are enabled,
 * setting both the literal and the NLS form of the same text fails. The static setters change
 * these values on an existing observable.
 */
package com.hcl.test.rm.model;

import com.hcl.test.nls.support.NLSTranslatable;

public abstract class RMObservableBuilder<T extends RMObservableBuilder<T>> extends RMModelBaseBuilder<T> {
	/**
	 * This is null for a root; the id is then just the sanitized name, and addToParent() fails its
	 * assertion.
	 */
	private RMObservableContainer parent;
	private boolean addToParent;
	private String name;
	private String description;
	private String descriptionL10N;
	private Object[] descriptionL10NArgs;
	private String explanation;
	private String explanationL10N;
	private Object[] explanationL10NArgs;
	private boolean lazyExplanation;

	public RMObservableBuilder(RMObservableContainer parent) {
		this.parent = parent;
	}

	public T addToParent() {
		assert parent != null;
		this.addToParent = true;
		return (T)this;
	}

	public T withName(String name) {
		this.name = name;
		return (T)this;
	}

	public T withDescription(String description) {
		assert descriptionL10N == null;
		this.description = description;
		return (T)this;
	}

	public T withNLSDescription(String key, Object... args) {
		assert description == null;
		this.descriptionL10N = key;
		this.descriptionL10NArgs = args;
		return (T)this;
	}

	public T withExplanation(String explanation) {
		// A literal explanation and a lazy explanation are asserted to exclude each other. An NLS
		// explanation can still be combined with lazy, but RMModelTools.translate skips the
		// explanation key for lazy observables.
		assert !lazyExplanation;
		assert explanationL10N == null;
		this.explanation = explanation;
		return (T)this;
	}

	public T withNLSExplanation(String key, Object... args) {
		assert explanation == null;
		this.explanationL10N = key;
		this.explanationL10NArgs = args;
		return (T)this;
	}

	public T withLazyExplanation() {
		assert explanation == null;
		lazyExplanation = true;
		return (T)this;
	}

	protected void build(RMObservable instance) {
		// Base values are applied first, so the description and explanation keys set below replace
		// any same-named arbitraries.
		super.build(instance);
		assert name != null;
		// The id is set before addChild, so it already exists when the instance is added. For
		// example, parent id "root" and name "cpu load" give "root.cpu-load", because a space
		// becomes a dash.
		instance.setId(RMModelTools.getIdFor(parent, name));
		if (addToParent)
			parent.addChild(instance);
		instance.setName(name);
		// Literal text takes priority over an NLS key; with assertions off both can be set, and
		// the key is then dropped.
		if (description != null)
			instance.setDescription(description);
		else if (descriptionL10N != null)
			instance.setArbitrary("descriptionL10N", new NLSTranslatable(descriptionL10N, descriptionL10NArgs));
		if (explanation != null)
			instance.setExplanation(explanation);
		else if (explanationL10N != null)
			instance.setArbitrary("explanationL10N", new NLSTranslatable(explanationL10N, explanationL10NArgs));
		if (lazyExplanation)
			instance.setLazyExplanation();
	}

	public static void setDescription(RMObservable observable, String description) {
		observable.setDescription(description);
	}

	public static void setNLSDescription(RMObservable observable, String key, Object... args) {
		// A null key passes null as the arbitrary value. The literal description is left as it is.
		observable.setArbitrary("descriptionL10N", key != null ? new NLSTranslatable(key, args) : null);
	}
	
	public static void setExplanation(RMObservable observable, String explanation) {
		observable.setExplanation(explanation);
	}

	public static void setNLSExplanation(RMObservable observable, String key, Object... args) {
		observable.setArbitrary("explanationL10N", key != null ? new NLSTranslatable(key, args) : null);
	}
}
