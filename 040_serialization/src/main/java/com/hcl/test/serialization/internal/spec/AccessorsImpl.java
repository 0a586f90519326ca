/*
 * Implements each Accessors interface twice: once over a reflective Field and once over a
 * getter/setter Method pair, each built by a public static factory such as intField or intMethod.
 * AbstractFieldAccessor and AbstractMethodAccessor hold the reflective handle, look up the
 * description from the Documentation annotation and report getter/setter availability. The typed
 * subclasses only forward get and set to Field or Method calls. List and map element classes come
 * from AnnotationSerializationUtil reading generic type arguments. Nothing here changes
 * accessibility, so the Field or Method passed in must already be usable on the target object, or
 * reflection exceptions propagate.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.internal.spec.Accessors.AbstractAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.BooleanAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.DoubleAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.EnumAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.FloatAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.IntAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.ListAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.LongAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.MapAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.ObjectAccessor;
import com.hcl.test.serialization.internal.spec.Accessors.StringAccessor;
import com.hcl.test.serialization.spec.annotation.Documentation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class AccessorsImpl
{
	/**
	 * Base for accessors backed by one Field. A field can always be read, so hasGetter is fixed at
	 * true, and only finality limits writing.
	 */
	private static class AbstractFieldAccessor implements AbstractAccessor
	{
		protected final Field f;

		public AbstractFieldAccessor(Field f)
		{
			this.f = f;
		}

		@Override
		public String getDescription()
		{
			// The annotation is read from the field itself. A field without Documentation yields a
			// null description, which callers must tolerate.
			Documentation ann = f.getAnnotation(Documentation.class);

			return ann != null ? ann.value() : null;
		}

		@Override
		public boolean hasGetter()
		{
			return true;
		}

		@Override
		public boolean hasSetter()
		{
			// Final fields report no setter. The typed set methods do not consult this flag, so
			// callers must check hasSetter before calling set.
			if((f.getModifiers() & Modifier.FINAL) == 0)
			{
				return true;
			}

			return false;
		}
	}

	/**
	 * Base for accessors backed by a getter and a setter Method, either of which may be null.
	 * hasGetter and hasSetter mirror that nullness. Calling get with no getter, or set with no
	 * setter, throws NullPointerException.
	 */
	private static class AbstractMethodAccessor implements AbstractAccessor
	{
		protected final Method getter;
		protected final Method setter;

		public AbstractMethodAccessor(Method getter, Method setter)
		{
			this.getter = getter;
			this.setter = setter;
		}

		@Override
		public String getDescription()
		{
			// The getter's annotation wins when both methods carry one: a getter documented "A"
			// and a setter documented "B" give "A". The setter is consulted only when the getter
			// is absent or undocumented.
			Documentation ann = null;

			// either method provides documentation
			if(getter != null)
			{
				ann = getter.getAnnotation(Documentation.class);
			}
			if(ann == null && setter != null)
			{
				ann = setter.getAnnotation(Documentation.class);
			}

			return ann != null ? ann.value() : null;
		}

		@Override
		public boolean hasGetter()
		{
			if(getter != null)
			{
				return true;
			}

			return false;
		}

		@Override
		public boolean hasSetter()
		{
			if(setter != null)
			{
				return true;
			}

			return false;
		}
	}

	private static class BooleanFieldAccessor extends AbstractFieldAccessor implements BooleanAccessor
	{
		public BooleanFieldAccessor(Field f)
		{
			super(f);
		}

		@Override
		public boolean get(Object o) throws Exception
		{
			// Field.getBoolean throws IllegalArgumentException if the field is not boolean or
			// Boolean, so the factory must only be given matching fields.
			return f.getBoolean(o);
		}

		@Override
		public void set(Object o, boolean v) throws Exception
		{
			f.setBoolean(o, v);
		}
	}

	public static BooleanAccessor booleanField(Field f)
	{
		return new BooleanFieldAccessor(f);
	}

	private static class BooleanMethodAccessor extends AbstractMethodAccessor implements BooleanAccessor
	{
		public BooleanMethodAccessor(Method getter, Method setter)
		{
			super(getter, setter);
		}

		@Override
		public boolean get(Object o) throws Exception
		{
			// The boxed result is cast and unboxed. A getter returning null throws
			// NullPointerException here, and one returning another wrapper type throws
			// ClassCastException.
			return (Boolean) getter.invoke(o);
		}

		@Override
		public void set(Object o, boolean v) throws Exception
		{
			// v is autoboxed for invoke, and reflection unboxes it again for a primitive boolean
			// parameter.
			setter.invoke(o, v);
		}
	}

	public static BooleanAccessor booleanMethod(Method getter, Method setter)
	{
		return new BooleanMethodAccessor(getter, setter);
	}

	private static class IntFieldAccessor extends AbstractFieldAccessor implements IntAccessor
	{
		public IntFieldAccessor(Field f)
		{
			super(f);
		}

		@Override
		public int get(Object o) throws Exception
		{
			// Field.getInt widens narrower primitives, so a byte, short or char field also reads
			// through this accessor, for example a short 7 reads as 7.
			return f.getInt(o);
		}

		@Override
		public void set(Object o, int v) throws Exception
		{
			// setInt works only on fields that accept int by widening (int, long, float, double).
			// A short field therefore reads here but throws IllegalArgumentException on set.
			f.setInt(o, v);
		}
	}

	public static IntAccessor intField(Field f)
	{
		return new IntFieldAccessor(f);
	}

	private static class IntMethodAccessor extends AbstractMethodAccessor implements IntAccessor
	{
		public IntMethodAccessor(Method getter, Method setter)
		{
			super(getter, setter);
		}

		@Override
		public int get(Object o) throws Exception
		{
			// Unlike the field path, there is no widening here: a getter returning short boxes to
			// Short, and the Integer cast throws ClassCastException.
			return (Integer) getter.invoke(o);
		}

		@Override
		public void set(Object o, int v) throws Exception
		{
			setter.invoke(o, v);
		}
	}

	public static IntAccessor intMethod(Method getter, Method setter)
	{
		return new IntMethodAccessor(getter, setter);
	}

	private static class LongFieldAccessor extends AbstractFieldAccessor implements LongAccessor
	{
		public LongFieldAccessor(Field f)
		{
			super(f);
		}

		@Override
		public long get(Object o) throws Exception
		{
			// getLong widens int, short, byte and char fields. An int field holding 5 reads as 5L.
			return f.getLong(o);
		}

		@Override
		public void set(Object o, long v) throws Exception
		{
			f.setLong(o, v);
		}
	}

	public static LongAccessor longField(Field f)
	{
		return new LongFieldAccessor(f);
	}

	private static class LongMethodAccessor extends AbstractMethodAccessor implements LongAccessor
	{
		public LongMethodAccessor(Method getter, Method setter)
		{
			super(getter, setter);
		}

		@Override
		public long get(Object o) throws Exception
		{
			// The getter must return long or Long exactly; an int getter's Integer result fails
			// this cast.
			return (Long) getter.invoke(o);
		}

		@Override
		public void set(Object o, long v) throws Exception
		{
			setter.invoke(o, v);
		}
	}

	public static LongAccessor longMethod(Method getter, Method setter)
	{
		return new LongMethodAccessor(getter, setter);
	}

	private static class FloatFieldAccessor extends AbstractFieldAccessor implements FloatAccessor
	{
		public FloatFieldAccessor(Field f)
		{
			super(f);
		}

		@Override
		public float get(Object o) throws Exception
		{
			return f.getFloat(o);
		}

		@Override
		public void set(Object o, float v) throws Exception
		{
			f.setFloat(o, v);
		}
	}

	public static FloatAccessor floatField(Field f)
	{
		return new FloatFieldAccessor(f);
	}

	private static class FloatMethodAccessor extends AbstractMethodAccessor implements FloatAccessor
	{
		public FloatMethodAccessor(Method getter, Method setter)
		{
			super(getter, setter);
		}

		@Override
		public float get(Object o) throws Exception
		{
			return (Float) getter.invoke(o);
		}

		@Override
		public void set(Object o, float v) throws Exception
		{
			setter.invoke(o, v);
		}
	}

	public static FloatAccessor floatMethod(Method getter, Method setter)
	{
		return new FloatMethodAccessor(getter, setter);
	}

	private static class DoubleFieldAccessor extends AbstractFieldAccessor implements DoubleAccessor
	{
		public DoubleFieldAccessor(Field f)
		{
			super(f);
		}

		@Override
		public double get(Object o) throws Exception
		{
			// getDouble widens every numeric primitive, so an int field holding 3 reads as 3.0.
			return f.getDouble(o);
		}

		@Override
		public void set(Object o, double v) throws Exception
		{
			f.setDouble(o, v);
		}
	}

	public static DoubleAccessor doubleField(Field f)
	{
		return new DoubleFieldAccessor(f);
	}

	private static class DoubleMethodAccessor extends AbstractMethodAccessor implements DoubleAccessor
	{
		public DoubleMethodAccessor(Method getter, Method setter)
		{
			super(getter, setter);
		}

		@Override
		public double get(Object o) throws Exception
		{
			// As with the other method accessors, the getter's boxed result must be exactly
			// Double, or the cast throws ClassCastException.
			return (Double) getter.invoke(o);
		}

		@Override
		public void set(Object o, double v) throws Exception
		{
			setter.invoke(o, v);
		}
	}

	public static DoubleAccessor doubleMethod(Method getter, Method setter)
	{
		return new DoubleMethodAccessor(getter, setter);
	}

	private static class StringFieldAccessor extends AbstractFieldAccessor implements StringAccessor
	{
		public StringFieldAccessor(Field f)
		{
			super(f);
		}

		@Override
		public String get(Object o) throws Exception
		{
			// A field of another declared type makes this cast throw ClassCastException on any
			// non-null value. A null field value is returned as null.
			return (String) f.get(o);
		}

		@Override
		public void set(Object o, String v) throws Exception
		{
			f.set(o, v);
		}
	}

	public static StringAccessor stringField(Field f)
	{
		return new StringFieldAccessor(f);
	}

	private static class StringMethodAccessor extends AbstractMethodAccessor implements StringAccessor
	{
		public StringMethodAccessor(Method getter, Method setter)
		{
			super(getter, setter);
		}

		@Override
		public String get(Object o) throws Exception
		{
			return (String) getter.invoke(o);
		}

		@Override
		public void set(Object o, String v) throws Exception
		{
			setter.invoke(o, v);
		}
	}

	public static StringAccessor stringMethod(Method getter, Method setter)
	{
		return new StringMethodAccessor(getter, setter);
	}

	private static class EnumFieldAccessor<E extends Enum<E>> extends AbstractFieldAccessor implements EnumAccessor<E>
	{
		public EnumFieldAccessor(Field f)
		{
			super(f);
		}

		@SuppressWarnings("unchecked")
		@Override
		public E get(Object o) throws Exception
		{
			return (E) f.get(o);
		}

		@Override
		public void set(Object o, E v) throws Exception
		{
			f.set(o, v);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<E> enumType()
		{
			// The enum class is the field's declared type. The unchecked cast does not verify that
			// it is really an enum.
			return (Class<E>) f.getType();
		}
	}

	public static <E extends Enum<E>> EnumFieldAccessor<E> enumField(Field f)
	{
		return new EnumFieldAccessor<>(f);
	}

	private static class EnumMethodAccessor<E extends Enum<E>> extends AbstractMethodAccessor implements EnumAccessor<E>
	{
		public EnumMethodAccessor(Method getter, Method setter)
		{
			super(getter, setter);
		}

		@SuppressWarnings("unchecked")
		@Override
		public E get(Object o) throws Exception
		{
			return (E) getter.invoke(o);
		}

		@Override
		public void set(Object o, E v) throws Exception
		{
			setter.invoke(o, v);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<E> enumType()
		{
			// The getter's return type is preferred. The setter's first parameter type is used
			// only when there is no getter, and with neither method this throws
			// NullPointerException.
			return getter != null ? (Class<E>) getter.getReturnType() : (Class<E>) setter.getParameterTypes()[0];
		}
	}

	public static <E extends Enum<E>> EnumAccessor<E> enumMethod(Method getter, Method setter)
	{
		return new EnumMethodAccessor<>(getter, setter);
	}

	private static class ListFieldAccessor<T> extends AbstractFieldAccessor implements ListAccessor<T>
	{
		public ListFieldAccessor(Field f)
		{
			super(f);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Iterable<T> get(Object o) throws Exception
		{
			return (Iterable<T>) f.get(o);
		}

		@Override
		public void set(Object o, Iterable<T> v) throws Exception
		{
			f.set(o, v);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<T> itemType()
		{
			// The single generic argument of the field's declared type, e.g. a field declared
			// List<String> gives String.class.
			return (Class<T>) AnnotationSerializationUtil.getTypeArgument(f);
		}
	}

	public static <T> ListFieldAccessor<T> listField(Field f)
	{
		return new ListFieldAccessor<>(f);
	}

	private static class ListMethodAccessor<T> extends AbstractMethodAccessor implements ListAccessor<T>
	{
		public ListMethodAccessor(Method getter, Method setter)
		{
			super(getter, setter);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Iterable<T> get(Object o) throws Exception
		{
			return (Iterable<T>) getter.invoke(o);
		}

		@Override
		public void set(Object o, Iterable<T> v) throws Exception
		{
			setter.invoke(o, v);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<T> itemType()
		{
			// Same preference as enumType: the getter's return-type argument if a getter exists,
			// otherwise the setter's parameter-type argument.
			return getter != null ? (Class<T>) AnnotationSerializationUtil.getReturnTypeArgument(getter)
					: (Class<T>) AnnotationSerializationUtil.getParameterTypeArgument(setter);
		}
	}

	public static <T> ListAccessor<T> listMethod(Method getter, Method setter)
	{
		return new ListMethodAccessor<>(getter, setter);
	}

	private static class MapFieldAccessor<K, V> extends AbstractFieldAccessor implements MapAccessor<K, V>
	{
		public MapFieldAccessor(Field f)
		{
			super(f);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Map<K, V> get(Object o) throws Exception
		{
			return (Map<K, V>) f.get(o);
		}

		@Override
		public void set(Object o, Map<K, V> v) throws Exception
		{
			f.set(o, v);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<K> keyType()
		{
			// Index 0 is the key argument and index 1 the value argument: a field declared
			// Map<String, Integer> gives String.class here and Integer.class from valueType.
			return (Class<K>) AnnotationSerializationUtil.getTypeArguments(f)[0];
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<V> valueType()
		{
			return (Class<V>) AnnotationSerializationUtil.getTypeArguments(f)[1];
		}
	}

	public static <K, V> MapAccessor<K, V> mapField(Field f)
	{
		return new MapFieldAccessor<>(f);
	}

	private static class MapMethodAccessor<K, V> extends AbstractMethodAccessor implements MapAccessor<K, V>
	{
		public MapMethodAccessor(Method getter, Method setter)
		{
			super(getter, setter);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Map<K, V> get(Object o) throws Exception
		{
			return (Map<K, V>) getter.invoke(o);
		}

		@Override
		public void set(Object o, Map<K, V> v) throws Exception
		{
			setter.invoke(o, v);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<K> keyType()
		{
			// Prefers the getter's generic return type, falling back to the setter's parameter,
			// the same way enumType does.
			return getter != null ? (Class<K>) AnnotationSerializationUtil.getReturnTypeArguments(getter)[0]
					: (Class<K>) AnnotationSerializationUtil.getParameterTypeArguments(setter)[0];
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<V> valueType()
		{
			return getter != null ? (Class<V>) AnnotationSerializationUtil.getReturnTypeArguments(getter)[1]
					: (Class<V>) AnnotationSerializationUtil.getParameterTypeArguments(setter)[1];
		}
	}

	public static <K, V> MapAccessor<K, V> mapMethod(Method getter, Method setter)
	{
		return new MapMethodAccessor<>(getter, setter);
	}

	private static class ObjectFieldAccessor<T> extends AbstractFieldAccessor implements ObjectAccessor<T>
	{
		public ObjectFieldAccessor(Field f)
		{
			super(f);
		}

		@SuppressWarnings("unchecked")
		@Override
		public T get(Object o) throws Exception
		{
			return (T) f.get(o);
		}

		@Override
		public void set(Object o, T v) throws Exception
		{
			f.set(o, v);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<T> type()
		{
			// This is the field's declared type, not the runtime class of the stored value. A
			// field declared as an interface yields the interface.
			return (Class<T>) f.getType();
		}
	}

	public static <T> ObjectAccessor<T> objectField(Field f)
	{
		return new ObjectFieldAccessor<>(f);
	}

	private static class ObjectMethodAccessor<T> extends AbstractMethodAccessor implements ObjectAccessor<T>
	{
		public ObjectMethodAccessor(Method getter, Method setter)
		{
			super(getter, setter);
		}

		@SuppressWarnings("unchecked")
		@Override
		public T get(Object o) throws Exception
		{
			return (T) getter.invoke(o);
		}

		@Override
		public void set(Object o, T v) throws Exception
		{
			setter.invoke(o, v);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class<T> type()
		{
			// Prefers the getter's return type, otherwise the setter's first parameter type. A
			// missing getter and setter together throw NullPointerException.
			return getter != null ? (Class<T>) getter.getReturnType() : (Class<T>) setter.getParameterTypes()[0];
		}
	}

	public static <T> ObjectAccessor<T> objectMethod(Method getter, Method setter)
	{
		return new ObjectMethodAccessor<>(getter, setter);
	}

	private AccessorsImpl()
	{
		// static utility class, not instantiable
	}
}
