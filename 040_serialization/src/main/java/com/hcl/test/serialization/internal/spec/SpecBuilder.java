/*
 * Produces duplex specs by feeding one or more classes, in the order given, into a
 * SerializationSpecBuilder configured with this provider's option set. withOptions derives
 * providers whose option set is the union of the old and new options.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.ISpecProvider;
import com.hcl.test.serialization.spec.IDuplexSpec;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SpecBuilder implements ISpecProvider {

	/**
	 * Shared provider with no options.
	 */
	public static final ISpecProvider DEFAULT = new SpecBuilder(Collections.emptySet());

	private final Set<String> options;

	public SpecBuilder(Set<String> options) {
		this.options = options;
	}

	@Override
	public IDuplexSpec spec(Class<?> spec) {
		return new SerializationSpecBuilder(options).add(spec).build();
	}

	@Override
	public IDuplexSpec spec(Class<?>... spec) {
		SerializationSpecBuilder builder = new SerializationSpecBuilder(options);
		for (Class<?> s : spec) {
			builder.add(s);
		}
		return builder.build();
	}

	@Override
	public ISpecProvider withOptions(Set<String> options) {
		// Adding nothing returns this same provider rather than a copy.
		if (options.isEmpty()) {
			return this;
		}

		final Set<String> allOptions;
		// With no existing options, the given set is used as is. Otherwise both sets are merged
		// into a new HashSet and neither input is changed. For example, {a} with {b} yields a
		// provider over {a, b}.
		if (this.options.isEmpty()) {
			allOptions = options;
		} else {
			allOptions = new HashSet<>(this.options);
			allOptions.addAll(options);
		}

		return new SpecBuilder(allOptions);
	}
}
