/*
 * Base for fluent builders that gathers two kinds of values before any instance exists: plain
 * properties, limited by assertion to primitives, wrappers and String, and arbitrary objects of
 * any type. The self-type T lets each with-call return the concrete builder. Subclass build
 * methods create the model object and call build(instance) to copy both maps onto it. The static
 * helpers set the same values directly on an existing instance.
 */
package com.hcl.test.rm.model;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.util.ClassUtils;

public abstract class RMModelBaseBuilder<T extends RMModelBaseBuilder<T>> {
	/**
	 * LinkedHashMap applies properties in the order they were first set. The Hashtable arbitraries
	 * have no defined order and reject null values, so null has to be handled by removing the key.
	 */
	private Map<String, Object> properties = new LinkedHashMap<String, Object>();
	private Map<String, Object> arbitraries = new Hashtable<String, Object>();
	
	public T withProperty(String property, Object value) {
		assert property != null && !property.isEmpty();
		// A null value removes any earlier value for the key rather than storing null, so build
		// will not set that property at all.
		if (value != null) {
			assert ClassUtils.isPrimitiveOrWrapper(value.getClass()) || String.class.equals(value.getClass());
			properties.put(property, value);
		} else
			properties.remove(property);

		// This is an unchecked cast, and it is correct only when T is the concrete subclass
		// itself.
		return (T) this;
	}

	public T withArbitrary(String property, Object value) {
		assert property != null && !property.isEmpty();
		if (value != null)
			arbitraries.put(property, value);
		else
			arbitraries.remove(property);

		return (T) this;
	}

	/**
	 * Subclass build methods call this before setting their own fields, so any arbitrary they set
	 * afterward replaces a same-named one copied here.
	 */
	protected void build(RMModelBase instance) {
		for (String key: properties.keySet())
			instance.setProperty(key, properties.get(key));
		for (String key: arbitraries.keySet())
			instance.setArbitrary(key, arbitraries.get(key));
	}

	/**
	 * Helper method to set a normal property of an RMModelBase instance.
	 */
	public static void setProperty(RMModelBase instance, String property, Object value) {
		assert property != null && !property.isEmpty();
		// Unlike withProperty, a null value is not filtered out here; it is passed on to the
		// instance.
		if (value != null) {
			assert ClassUtils.isPrimitiveOrWrapper(value.getClass()) || String.class.equals(value.getClass());
		}

		instance.setProperty(property, value);
	}

	/**
	 * Helper method to set an Arbitrary property of an RMModelBase instance.
	 */
	public static void setArbitrary(RMModelBase instance, String property, Object value) {
		instance.setArbitrary(property, value);
	}
}
