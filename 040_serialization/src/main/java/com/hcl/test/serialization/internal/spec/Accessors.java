/*
 * Defines typed get/set contracts over an untyped target object, one per value kind, so callers
 * can read and write primitive, string, enum, list, map or arbitrary object values without
 * casting. Every kind shares AbstractAccessor, which reports whether reading and writing are
 * available and gives an optional description. Callers should check hasGetter or hasSetter before
 * calling get or set. Enum, list, map and object kinds also expose their element or value classes.
 * Every operation declares Exception, so reflection failures reach the caller unchanged.
 */
package com.hcl.test.serialization.internal.spec;

import java.util.Map;

/**
 * Interfaces for accessing typed values on an opaque object. All interfaces provide a getter and setter method.
 */
public interface Accessors
{
	public static interface AbstractAccessor
	{
		public boolean hasGetter();

		public boolean hasSetter();

		/**
		 * May be null: the shown implementations return null when no Documentation annotation is
		 * present.
		 */
		public String getDescription();
	}

	public static interface StringAccessor extends AbstractAccessor
	{
		public String get(Object object) throws Exception;

		public void set(Object object, String value) throws Exception;
	}

	public static interface BooleanAccessor extends AbstractAccessor
	{
		public boolean get(Object object) throws Exception;

		public void set(Object object, boolean value) throws Exception;
	}

	public static interface DoubleAccessor extends AbstractAccessor
	{
		public double get(Object object) throws Exception;

		public void set(Object object, double value) throws Exception;
	}

	public static interface FloatAccessor extends AbstractAccessor
	{
		public float get(Object object) throws Exception;

		public void set(Object object, float value) throws Exception;
	}

	public static interface LongAccessor extends AbstractAccessor
	{
		public long get(Object object) throws Exception;

		public void set(Object object, long value) throws Exception;
	}

	public static interface IntAccessor extends AbstractAccessor
	{
		public int get(Object object) throws Exception;

		public void set(Object object, int value) throws Exception;
	}

	public static interface EnumAccessor<E extends Enum<E>> extends AbstractAccessor
	{
		public E get(Object object) throws Exception;

		public void set(Object object, E value) throws Exception;

		/**
		 * The enum class of the value, for example when a value must be produced from its constant
		 * name.
		 */
		public Class<E> enumType();
	}

	public static interface ListAccessor<T> extends AbstractAccessor
	{
		public Iterable<T> get(Object object) throws Exception;

		public void set(Object object, Iterable<T> value) throws Exception;

		/**
		 * Class of the items in the iterable, taken from the declared generic argument rather than
		 * from the items present.
		 */
		public Class<T> itemType();
	}

	public static interface MapAccessor<K, V> extends AbstractAccessor
	{
		public Map<K, V> get(Object object) throws Exception;

		public void set(Object object, Map<K, V> value) throws Exception;

		/**
		 * Key and value classes come from the declared generic arguments, in order.
		 */
		public Class<K> keyType();

		public Class<V> valueType();
	}

	public static interface ObjectAccessor<T> extends AbstractAccessor
	{
		public T get(Object object) throws Exception;

		public void set(Object object, T value) throws Exception;

		public Class<T> type();
	}
}
