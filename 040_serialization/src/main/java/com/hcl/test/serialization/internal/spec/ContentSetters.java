package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.build.INodeAbstractChildMap;
import com.hcl.test.serialization.build.INodeAttribute;
import com.hcl.test.serialization.build.INodeChild;
import com.hcl.test.serialization.build.INodeChildList;
import com.hcl.test.serialization.build.INodeChildListAsMap;
import com.hcl.test.serialization.build.INodeChildMap;
import com.hcl.test.serialization.build.INodeCollectionMember;
import com.hcl.test.serialization.build.INodeListAttribute;
import com.hcl.test.serialization.build.INodeMapAttribute;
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
import com.hcl.test.serialization.spec.IMapEntryParser;
import com.hcl.test.serialization.spec.IValueParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of factory methods for initializing common instances of {@link INodeAttribute}, {@link INodeChildList},
 * {@link INodeChildMap} and {@link INodeChild}.
 */
public class ContentSetters
{
    /**
     * {@link INodeChild} object value setter
     *
     * @param <T>
     */
    public static class NodeChild<T> implements INodeChild
    {
        protected final Object target;
        protected final ObjectAccessor<T> accessor;

        public NodeChild(Object target, ObjectAccessor<T> accessor)
        {
            this.target = target;
            this.accessor = accessor;
        }

        /* (non-Javadoc)
         * @see com.hcl.test.serialization.build.INode#setValue(java.lang.Object)
         */
        @SuppressWarnings("unchecked")
        public void setValue(Object value) throws InvalidContentException
        {
            try
            {
                // The cast is unchecked because of erasure, so a value of the wrong type passes
                // this line. Only accessor.set can fail on it.
                accessor.set(target, (T)value);
            }
            catch (Exception e)
            {
                // Every exception from the accessor, runtime ones included, is wrapped. Callers
                // therefore only ever see InvalidContentException.
                throw new InvalidContentException(e);
            }
        }
    }

    /**
     * Collection value/null setter
     *
     * @param <S>
     */
    public static class NodeAbstractList<S> implements INodeCollectionMember
    {
        protected final Object target;
        protected final ListAccessor<S> accessor;
        /**
         * A null list means no setNotNull call has been made yet. That null is also what complete
         * hands to the accessor in that case.
         */
        protected List<S> list;

        public NodeAbstractList(Object target, ListAccessor<S> accessor)
        {
            this.target = target;
            this.accessor = accessor;
        }

        /**
         * Each call replaces the list with a new empty one, so anything gathered before is
         * dropped. Until this is called the list is null, so subclass addValue or addEntry calls
         * throw NullPointerException, and complete delivers null to the accessor.
         */
        public void setNotNull() throws InvalidContentException
        {
            list = new ArrayList<S>();
        }

        public void complete() throws InvalidContentException
        {
            try
            {
                // This passes the accumulated list object itself, and no copy is made here. Values
                // added after complete go into that same object.
                accessor.set(target, list);
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        }
    }

    /**
     * Implements the {@link INodeListAttribute} accumulating values into a list typed setter
     *
     * @param <S>
     */
    public static class NodeListAttribute<S> extends NodeAbstractList<S> implements INodeListAttribute
    {
        /**
         * This parser converts each raw attribute string before it is appended.
         */
        protected IValueParser<S> parser;

        public NodeListAttribute(Object target, ListAccessor<S> accessor, IValueParser<S> parser)
        {
            super(target, accessor);
            this.parser = parser;

        }

        public void addValue(String value) throws InvalidContentException
        {
            // The parsed result is appended as it is, even when null, since ArrayList accepts
            // nulls. Parser exceptions propagate without wrapping, unlike failures in complete.
            list.add(parser.parse(value));
        }

    }

    /**
     * Implements the {@link INodeListAttribute} accumulating values into a list of string typed setter
     */
    public static class NodeStringListAttribute extends NodeAbstractList<String> implements INodeListAttribute
    {

        public NodeStringListAttribute(Object target, ListAccessor<String> accessor)
        {
            super(target, accessor);
        }

        public void addValue(String value) throws InvalidContentException
        {
            // The raw string is appended unchanged, in arrival order.
            list.add(value);
        }

    }

    /**
     * Implements the {@link INodeChildList} accumulating child values into a list typed setter
     *
     * @param <S>
     */
    public static class NodeChildList<S> extends NodeAbstractList<S> implements INodeChildList
    {
        public NodeChildList(Object target, ListAccessor<S> accessor)
        {
            super(target, accessor);
        }

        @SuppressWarnings("unchecked")
        public void addValue(Object value)
        {
            // The cast is unchecked because of erasure, so a child of the wrong type is not
            // rejected here. This method declares no checked exception.
            list.add((S)value);
        }
    }

    /**
     * Implements the {@link INodeChildMap} accumulating child values into a list typed setter. Each map entry is
     * turned into a list element by the entry parser and accumulated into a {@link List}.
     */
    public static class NodeChildMapAsList<S> extends NodeAbstractList<S> implements INodeChildMap
    {
        /**
         * This parser turns one key and value pair into exactly one list element.
         */
        private final IMapEntryParser<S> entryParser;

        public NodeChildMapAsList(Object target, ListAccessor<S> accessor, IMapEntryParser<S> entryParser)
        {
            super(target, accessor);
            this.entryParser = entryParser;

        }

        public void addEntry(String key, Object value) throws InvalidContentException
        {
            // Each entry becomes one list element, appended in the order addEntry is called.
            // Unlike the map setters, entries sharing a key are all kept. Parser exceptions
            // propagate without wrapping.
            list.add(entryParser.parse(key, value));
        }

    }

    /**
     * Map value/null setter
     *
     * @param <K>
     * @param <V>
     */
    public static class NodeAbstractMap<K, V> implements INodeCollectionMember
    {
        protected final Object target;
        protected final MapAccessor<K, V> accessor;
        protected final IValueParser<K> keyParser;
        protected Map<K, V> map;

        public NodeAbstractMap(Object target, MapAccessor<K, V> accessor, IValueParser<K> keyParser)
        {
            this.target = target;
            this.accessor = accessor;
            this.keyParser = keyParser;
        }

        /**
         * Each call replaces the map with a new empty one, so earlier entries are dropped. Until
         * this is called the map is null, so addEntry throws NullPointerException and complete
         * delivers null.
         */
        public void setNotNull() throws InvalidContentException
        {
            // HashMap does not keep insertion order. It accepts a null key and null values, so a
            // parser returning null is stored without complaint.
            map = new HashMap<K, V>();
        }

        public void complete() throws InvalidContentException
        {
            try
            {
                // This passes the accumulated map object itself, and no copy is made here.
                accessor.set(target, map);
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        }
    }

    /**
     * Implements the {@link INodeMapAttribute} accumulating values into a map typed setter
     *
     * @param <K>
     * @param <V>
     */
    public static class NodeMapAttribute<K, V> extends NodeAbstractMap<K, V> implements INodeMapAttribute
    {
        /**
         * This parser is applied to every value string. The inherited keyParser handles the key.
         */
        private final IValueParser<V> valueParser;

        public NodeMapAttribute(Object target, MapAccessor<K, V> accessor, IValueParser<K> keyParser,
                                IValueParser<V> valueParser)
        {
            super(target, accessor, keyParser);
            this.valueParser = valueParser;

        }

        public void addEntry(String key, String value) throws InvalidContentException
        {
            // Java evaluates the key parse before the value parse. If either throws, nothing is
            // stored, and the parser's exception reaches the caller without wrapping. A repeated
            // key replaces the earlier value: entries a=1 then a=2 leave {a=2}.
            map.put(keyParser.parse(key), valueParser.parse(value));
        }

    }

    /**
     * Implements the {@link INodeAbstractChildMap} accumulating child values into a map typed setter
     */
    public static class NodeAbstractChildMap<K, V> extends NodeAbstractMap<K, V> implements INodeAbstractChildMap
    {
        public NodeAbstractChildMap(Object target, MapAccessor<K, V> accessor, IValueParser<K> keyParser)
        {
            super(target, accessor, keyParser);
        }

        @SuppressWarnings("unchecked")
        public void addEntry(String key, Object value) throws InvalidContentException
        {
            // The cast is unchecked because of erasure, so a value of the wrong type is stored
            // without any check here. A repeated parsed key replaces the earlier value.
            map.put(keyParser.parse(key), (V)value);
        }
    }

    /**
     * Implements the {@link INodeChildMap} accumulating child values into a map typed setter
     *
     * @param <K> key type
     * @param <V> value type
     */
    public static class NodeChildMap<K, V> extends NodeAbstractChildMap<K, V> implements INodeChildMap
    {
        /**
         * This class adds no behaviour to NodeAbstractChildMap. It exists so the factory result
         * has the INodeChildMap type.
         */
        public NodeChildMap(Object target, MapAccessor<K, V> accessor, IValueParser<K> keyParser)
        {
            super(target, accessor, keyParser);
        }
    }

    /**
     * Implements the {@link INodeChildListAsMap} accumulating child values into a map typed setter using a named
     * attribute of the child values as the map key.
     *
     * @param <K> key type
     * @param <V> value type
     */
    public static class NodeChildListAsMap<K, V> extends NodeAbstractChildMap<K, V> implements INodeChildListAsMap
    {
        /**
         * The name is fixed at construction and is never used by this class to build keys.
         * addEntry receives the key string already separated out.
         */
        protected final String keyAttributeName;

        public NodeChildListAsMap(Object target, MapAccessor<K, V> accessor, String keyAttributeName,
                                  IValueParser<K> keyParser)
        {
            super(target, accessor, keyParser);
            this.keyAttributeName = keyAttributeName;
        }

        public String getKeyAttributeName()
        {
            return keyAttributeName;
        }
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * accessor.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static INodeAttribute booleanAttribute(final Object target, final BooleanAccessor accessor)
    {
        // The lambda can stand for INodeAttribute, so that interface has a single abstract method
        // taking the string value. Each returned setter captures this target and accessor.
        return value -> {
            try
            {
                // Boolean.parseBoolean never throws. Any value other than "true" in any case sets
                // false, including null, "yes" and "1", so a malformed boolean is taken silently
                // as false.
                accessor.set(target, Boolean.parseBoolean(value));
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * accessor.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static INodeAttribute intAttribute(final Object target, final IntAccessor accessor)
    {
        return value -> {
            try
            {
                // Integer.parseInt accepts only decimal digits with an optional leading sign.
                // Null, "", " 5", "0x10" and out-of-range values such as "2147483648" throw
                // NumberFormatException, which is wrapped below.
                accessor.set(target, Integer.parseInt(value));
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * accessor.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static INodeAttribute longAttribute(final Object target, final LongAccessor accessor)
    {
        return value -> {
            try
            {
                // The same rules as the int setter apply, over the long range. "10L" and
                // "9223372036854775808" are rejected.
                accessor.set(target, Long.parseLong(value));
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * accessor.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static INodeAttribute floatAttribute(final Object target, final FloatAccessor accessor)
    {
        return value -> {
            try
            {
                // Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3",
                // "NaN" and "Infinity". A value past the float range does not fail: "1e39" gives
                // Infinity. Null throws NullPointerException, which is wrapped below.
                accessor.set(target, Float.parseFloat(value));
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * accessor.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static INodeAttribute doubleAttribute(final Object target, final DoubleAccessor accessor)
    {
        return value -> {
            try
            {
                // The same rules as the float setter apply, over the double range. "1e309" gives
                // Infinity, not an error.
                accessor.set(target, Double.parseDouble(value));
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * accessor.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static INodeAttribute stringAttribute(final Object target, final StringAccessor accessor)
    {
        return value -> {
            try
            {
                // The value is stored unchanged, null included, and no conversion can fail here.
                accessor.set(target, value);
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * {@link ObjectAccessor}.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static INodeAttribute booleanWrapperAttribute(final Object target, final ObjectAccessor<Boolean> accessor)
    {
        return value -> {
            try
            {
                // Unlike booleanAttribute, a null value stays null. Any other text follows the
                // same rule, so "yes" gives FALSE.
                accessor.set(target, value == null ? null : Boolean.valueOf(value));
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * {@link ObjectAccessor}.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static INodeAttribute intWrapperAttribute(final Object target, final ObjectAccessor<Integer> accessor)
    {
        return value -> {
            try
            {
                // A null value stays null. Other text follows the parseInt rules, so "" or
                // "2147483648" fails and is wrapped.
                accessor.set(target, value == null ? null : Integer.valueOf(value));
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * {@link ObjectAccessor}.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static INodeAttribute longWrapperAttribute(final Object target, final ObjectAccessor<Long> accessor)
    {
        return value -> {
            try
            {
                // A null value stays null. Other text follows the parseLong rules.
                accessor.set(target, value == null ? null : Long.valueOf(value));
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * {@link ObjectAccessor}.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static INodeAttribute floatWrapperAttribute(final Object target, final ObjectAccessor<Float> accessor)
    {
        return value -> {
            try
            {
                // A null value stays null. Other text is trimmed and parsed like parseFloat, so
                // "1e39" gives Infinity.
                accessor.set(target, value == null ? null : Float.valueOf(value));
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * {@link ObjectAccessor}.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static INodeAttribute doubleWrapperAttribute(final Object target, final ObjectAccessor<Double> accessor)
    {
        return value -> {
            try
            {
                // A null value stays null. Other text is trimmed and parsed like parseDouble.
                accessor.set(target, value == null ? null : Double.valueOf(value));
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object and
     * {@link EnumAccessor}.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the attribute
     */
    public static <E extends Enum<E>> INodeAttribute enumAttribute(final Object target, final EnumAccessor<E> accessor)
    {
        return value -> {
            try
            {
                // A null value sets a null constant instead of failing. Enum.valueOf matches the
                // exact constant name, so case matters: for a constant RED, "red" and " RED" are
                // both rejected.
                accessor.set(target, value == null ? null : Enum.valueOf(accessor.enumType(), value));
            }
            catch (IllegalArgumentException e)
            {
                // With the value "PURPLE" and an enum type named Color, the message reads "Invalid
                // enum constant PURPLE for Color".
                throw new InvalidContentException(
                    "Invalid enum constant " + value + " for " + accessor.enumType().getSimpleName());
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeAttribute} for attribute or sub element typed value using the given target object for
     * {@link ObjectAccessor} and {@link IValueParser}.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @param parser The parser which can interpret the string value
     * @return the attribute
     */
    public static <T> INodeAttribute objectAttribute(final Object target, final ObjectAccessor<T> accessor,
                                                     final IValueParser<T> parser)
    {
        return value -> {
            try
            {
                // The parser gets the value exactly as it came, null included, and decides what
                // null maps to. Its exceptions are wrapped like the accessor's.
                accessor.set(target, parser.parse(value));
            }
            catch (Exception e)
            {
                throw new InvalidContentException(e);
            }
        };
    }

    /**
     * Builds an {@link INodeChild} object value using the given target object for a .
     * {@link ObjectAccessor}.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @return the new object value from a child element
     */
    public static <T> INodeChild object(final Object target, final ObjectAccessor<T> accessor)
    {
        // NodeChild overrides neither getImplicitType nor getBuilder, so INodeChild supplies
        // defaults for both. This overload keeps those defaults.
        return new NodeChild<T>(target, accessor);
    }

    /**
     * Builds an {@link INodeChild} object value using the given target object for a .
     * {@link ObjectAccessor}.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @param implicitType The implicit type which will override the implicit type of the {@link IBuilder} for this node
     * @return the new object value from a child element
     */
    public static <T> INodeChild object(final Object target, final ObjectAccessor<T> accessor,
                                        final String implicitType)
    {
        // This anonymous subclass overrides only the implicit type and keeps the interface default
        // builder.
        return new NodeChild<T>(target, accessor) {
            @Override
            public String getImplicitType()
            {
                // The argument is captured when the setter is created. A null argument is returned
                // as null rather than falling back to the default.
                return implicitType;
            }
        };
    }

    /**
     * Builds an {@link INodeChild} object value using the given target object for a .
     * {@link ObjectAccessor}.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @param builder A child builder explicitly assigned for this content
     * @return the new object value from a child element
     */
    public static <T> INodeChild object(final Object target, final ObjectAccessor<T> accessor, final IBuilder builder)
    {
        // This anonymous subclass overrides only the builder and keeps the interface default
        // implicit type.
        return new NodeChild<T>(target, accessor) {
            @Override
            public IBuilder getBuilder()
            {
                return builder;
            }
        };
    }

    /**
     * Builds an {@link INodeChild} object value using the given target object for a .
     * {@link ObjectAccessor}.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor The reflective object explaining how to set an object value
     * @param implicitType The implicit type which will override the implicit type of the {@link IBuilder} for this node
     * @param builder A child builder explicitly assigned for this content
     * @return the new object value from a child element
     */
    public static <T> INodeChild object(final Object target, final ObjectAccessor<T> accessor, final String implicitType, final IBuilder builder)
    {
        // Both the implicit type and the builder are fixed here. Each is returned exactly as
        // passed, null included.
        return new NodeChild<T>(target, accessor) {
            @Override
            public String getImplicitType()
            {
                return implicitType;
            }

            @Override
            public IBuilder getBuilder()
            {
                return builder;
            }
        };
    }

    /**
     * Builds a {@link INodeListAttribute} delivering values to a collection of given type. Each instance of the
     * attribute will accumulate the values in a new collection instance. Nothing is delivered if the attribute is not
     * present.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param valueParser The parser which can interpret the string value
     * @return The list of the string values of the same named attribute
     */
    public static <S> INodeListAttribute listAttribute(final Object target, final ListAccessor<S> accessor,
                                                       final IValueParser<S> valueParser)
    {
        // Each call returns a new setter holding its own list, so setters must not be shared
        // between targets.
        return new NodeListAttribute<S>(target, accessor, valueParser);
    }

    /**
     * Builds a {@link INodeListAttribute} delivering values to a string collection. Each instance of the attribute will
     * accumulate the values in a new collection instance. Nothing is delivered if the attribute is not present.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @return The list of the string values of the same named attribute
     */
    public static INodeListAttribute stringListAttribute(final Object target, final ListAccessor<String> accessor)
    {
        return new NodeStringListAttribute(target, accessor);
    }

    /**
     * Builds a {@link INodeChildList} delivering child values to a collection of given type. Each instance of the child
     * will be delivered to a new collection instance. If the child element is not present, then the collection is not
     * delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @return A child list using a generic collection object
     */
    public static <S> INodeChildList list(final Object target, final ListAccessor<S> accessor)
    {
        // The list stays null until setNotNull is called, so complete alone delivers null.
        return new NodeChildList<S>(target, accessor);
    }

    /**
     * Builds a {@link INodeChildList} delivering child values to a collection of given type. Each instance of the child
     * will be delivered to a new collection instance. If the child element is not present, then the collection is not
     * delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param implicitType The implicit type which will override the implicit type of the {@link IBuilder} for this node
     * @return A child list using a generic collection object
     */
    public static <S> INodeChildList list(final Object target, final ListAccessor<S> accessor, final String implicitType)
    {
        // Only the implicit type is overridden, and the builder stays the interface default.
        return new NodeChildList<S>(target, accessor) {
            @Override
            public String getImplicitType()
            {
                return implicitType;
            }
        };
    }

    /**
     * Builds a {@link INodeChildList} delivering child values to a collection of given type. Each instance of the child
     * will be delivered to a new collection instance. If the child element is not present, then the collection is not
     * delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param builder A child builder explicitly assigned for this content
     * @return A child list using a generic collection object
     */
    public static <S> INodeChildList list(final Object target, final ListAccessor<S> accessor, final IBuilder builder)
    {
        // Only the builder is overridden, and the implicit type stays the interface default.
        return new NodeChildList<S>(target, accessor) {
            @Override
            public IBuilder getBuilder()
            {
                return builder;
            }
        };
    }

    /**
     * Builds a {@link INodeChildList} delivering child values to a collection of given type. Each instance of the child
     * will be delivered to a new collection instance. If the child element is not present, then the collection is not
     * delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param implicitType The implicit type which will override the implicit type of the {@link IBuilder} for this node
     * @param builder A child builder explicitly assigned for this content
     * @return A child list using a generic collection object
     */
    public static <S> INodeChildList list(final Object target, final ListAccessor<S> accessor,
                                          final String implicitType, final IBuilder builder)
    {
        return new NodeChildList<S>(target, accessor) {
            @Override
            public String getImplicitType()
            {
                return implicitType;
            }

            @Override
            public IBuilder getBuilder()
            {
                return builder;
            }
        };
    }

    /**
     * Builds a {@link INodeChildMap} delivering all child map entries to a collection of given type. Each instance of
     * the map will be delivered to a new collection instance. Each entry is converted by the entry parser. If the child
     * element is not present, then the collection is not delivered either. Map entries are delivered to the list as
     * processed.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param entryParser A parser which creates the map entry object
     * @return A child map using a generic collection object
     */
    public static <S> INodeChildMap mapToList(final Object target, final ListAccessor<S> accessor,
                                              final IMapEntryParser<S> entryParser)
    {
        // The result is also an INodeCollectionMember, so setNotNull has to run before the first
        // addEntry.
        return new NodeChildMapAsList<S>(target, accessor, entryParser);
    }

    /**
     * Builds a {@link INodeChildMap} delivering all child map entries to a collection of given type. Each instance of
     * the map will be delivered to a new collection instance. Each entry is converted by the entry parser. If the child
     * element is not present, then the collection is not delivered either. Map entries are delivered to the list as
     * processed.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param entryParser A parser which creates the map entry object
     * @param implicitType The implicit type which will override the implicit type of the {@link IBuilder} for this node
     * @return A child map using a generic collection object
     */
    public static <S> INodeChildMap mapToList(final Object target, final ListAccessor<S> accessor,
                                              final IMapEntryParser<S> entryParser, final String implicitType)
    {
        return new NodeChildMapAsList<S>(target, accessor, entryParser) {

            @Override
            public String getImplicitType()
            {
                return implicitType;
            }
        };
    }

    /**
     * Builds a {@link INodeChildMap} delivering all child map entries to a collection of given type. Each instance of
     * the map will be delivered to a new collection instance. Each entry is converted by the entry parser. If the child
     * element is not present, then the collection is not delivered either. Map entries are delivered to the list as
     * processed.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param entryParser A parser which creates the map entry object
     * @param builder A child builder explicitly assigned for this content
     * @return A child map using a generic collection object
     */
    public static <S> INodeChildMap mapToList(final Object target, final ListAccessor<S> accessor,
                                              final IMapEntryParser<S> entryParser, final IBuilder builder)
    {
        return new NodeChildMapAsList<S>(target, accessor, entryParser) {

            @Override
            public IBuilder getBuilder()
            {
                return builder;
            }
        };
    }

    /**
     * Builds a {@link INodeChildMap} delivering all child map entries to a collection of given type. Each instance of
     * the map will be delivered to a new collection instance. Each entry is converted by the entry parser. If the child
     * element is not present, then the collection is not delivered either. Map entries are delivered to the list as
     * processed.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param entryParser A parser which creates the map entry object
     * @param implicitType The implicit type which will override the implicit type of the {@link IBuilder} for this node
     * @param builder A child builder explicitly assigned for this content
     * @return A child map using a generic collection object
     */
    public static <S> INodeChildMap mapToList(final Object target, final ListAccessor<S> accessor,
                                              final IMapEntryParser<S> entryParser, final String implicitType, final IBuilder builder)
    {
        return new NodeChildMapAsList<S>(target, accessor, entryParser) {

            @Override
            public String getImplicitType()
            {
                return implicitType;
            }

            @Override
            public IBuilder getBuilder()
            {
                return builder;
            }
        };
    }

    /**
     * Builds an {@link INodeMapAttribute} accepting attribute entries and accumulating them to a map of given type. Each
     * instance of the map will be delivered to a newly created instance having the keys of the map attribute entry
     * parsed by the given key parser and the values of the map attribute delivered after the given value parser had
     * parsed them. If no entries are present, then the map is not delivered.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param keyParser The parser which can interpret the string key
     * @param valueParser The parser which can interpret the string value
     * @return A map attribute using the delivered keys and values
     */
    public static <K, V> INodeMapAttribute mapAttribute(final Object target, final MapAccessor<K, V> accessor,
                                                        final IValueParser<K> keyParser, final IValueParser<V> valueParser)
    {
        // Keys and values are parsed separately. The key parser runs first for each entry.
        return new NodeMapAttribute<K, V>(target, accessor, keyParser, valueParser);
    }

    /**
     * Builds a {@link INodeChildMap} accumulating child values to a map of given type. Each instance of the map will be
     * delivered to a new collection instance. Map entry keys are parsed by the given key parser. If the child element is
     * not present, then the collection is not delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @return A map delivered with the processed child elements
     */
    public static <K, V> INodeChildMap map(final Object target, final MapAccessor<K, V> accessor,
                                           final IValueParser<K> keyParser)
    {
        // Keys are parsed with keyParser, while child values are stored uncast and unchecked.
        return new NodeChildMap<K, V>(target, accessor, keyParser);
    }

    /**
     * Builds a {@link INodeChildMap} accumulating child values to a map of given type. Each instance of the map will be
     * delivered to a new collection instance. Map entry keys are parsed by the given key parser. If the child element is
     * not present, then the collection is not delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param implicitType The implicit type which will override the implicit type of the {@link IBuilder} for this node
     * @return A map delivered with the processed child elements
     */
    public static <K, V> INodeChildMap map(final Object target, final MapAccessor<K, V> accessor,
                                           final IValueParser<K> keyParser, final String implicitType)
    {
        return new NodeChildMap<K, V>(target, accessor, keyParser) {
            @Override
            public String getImplicitType()
            {
                return implicitType;
            }
        };
    }

    /**
     * Builds a {@link INodeChildMap} accumulating child values to a map of given type. Each instance of the map will be
     * delivered to a new collection instance. Map entry keys are parsed by the given key parser. If the child element is
     * not present, then the collection is not delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param builder A child builder explicitly assigned for this content
     * @return A map delivered with the processed child elements
     */
    public static <K, V> INodeChildMap map(final Object target, final MapAccessor<K, V> accessor,
                                           final IValueParser<K> keyParser, final IBuilder builder)
    {
        return new NodeChildMap<K, V>(target, accessor, keyParser) {
            @Override
            public IBuilder getBuilder()
            {
                return builder;
            }
        };
    }

    /**
     * Builds a {@link INodeChildMap} accumulating child values to a map of given type. Each instance of the map will be
     * delivered to a new collection instance. Map entry keys are parsed by the given key parser. If the child element is
     * not present, then the collection is not delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param implicitType The implicit type which will override the implicit type of the {@link IBuilder} for this node
     * @param builder A child builder explicitly assigned for this content
     * @return A map delivered with the processed child elements
     */
    public static <K, V> INodeChildMap map(final Object target, final MapAccessor<K, V> accessor,
                                           final IValueParser<K> keyParser, final String implicitType, final IBuilder builder)
    {
        return new NodeChildMap<K, V>(target, accessor, keyParser) {
            @Override
            public String getImplicitType()
            {
                return implicitType;
            }

            @Override
            public IBuilder getBuilder()
            {
                return builder;
            }
        };
    }

    /**
     * Builds a {@link INodeChildListAsMap} accumulating child values to a map of given type. Each instance of the map
     * will be delivered to a new collection instance. If the child element is not present, then the collection is not
     * delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param keyAttributeName The name of a required attribute of the child element which will be used to calculate the
     * map key
     * @return A map delivered with the processed child elements
     */
    public static <K, V> INodeChildListAsMap listToMap(final Object target, final MapAccessor<K, V> accessor,
                                                       final String keyAttributeName, final IValueParser<K> keyParser)
    {
        // Map keys are produced by keyParser. The attribute name is only stored and exposed
        // through getKeyAttributeName.
        return new NodeChildListAsMap<K, V>(target, accessor, keyAttributeName, keyParser);
    }

    /**
     * Builds a {@link INodeChildListAsMap} accumulating child values to a map of given type. Each instance of the map
     * will be delivered to a new collection instance. If the child element is not present, then the collection is not
     * delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param keyAttributeName The name of a required attribute of the child element which will be used to calculate the
     * map key
     * @param implicitType The implicit type which will override the implicit type of the {@link IBuilder} for this node
     * @return A map delivered with the processed child elements
     */
    public static <K, V> INodeChildListAsMap listToMap(final Object target, final MapAccessor<K, V> accessor,
                                                       final String keyAttributeName, final IValueParser<K> keyParser, final String implicitType)
    {
        return new NodeChildListAsMap<K, V>(target, accessor, keyAttributeName, keyParser) {
            @Override
            public String getImplicitType()
            {
                return implicitType;
            }
        };
    }

    /**
     * Builds a {@link INodeChildListAsMap} accumulating child values to a map of given type. Each instance of the map
     * will be delivered to a new collection instance. If the child element is not present, then the collection is not
     * delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param keyAttributeName The name of a required attribute of the child element which will be used to calculate the
     * map key
     * @param builder A child builder explicitly assigned for this content
     * @return A map delivered with the processed child elements
     */
    public static <K, V> INodeChildListAsMap listToMap(final Object target, final MapAccessor<K, V> accessor,
                                                       final String keyAttributeName, final IValueParser<K> keyParser, final IBuilder builder)
    {
        return new NodeChildListAsMap<K, V>(target, accessor, keyAttributeName, keyParser) {
            @Override
            public IBuilder getBuilder()
            {
                return builder;
            }
        };
    }

    /**
     * Builds a {@link INodeChildListAsMap} accumulating child values to a map of given type. Each instance of the map
     * will be delivered to a new collection instance. If the child element is not present, then the collection is not
     * delivered either.
     * 
     * @param target The target object on which the object accessor will set the value of the accessor
     * @param accessor A generic collection accessor object
     * @param keyAttributeName The name of a required attribute of the child element which will be used to calculate the
     * map key
     * @param implicitType The implicit type which will override the implicit type of the {@link IBuilder} for this node
     * @param builder A child builder explicitly assigned for this content
     * @return A map delivered with the processed child elements
     */
    public static <K, V> INodeChildListAsMap listToMap(final Object target, final MapAccessor<K, V> accessor,
                                                       final String keyAttributeName, final IValueParser<K> keyParser, final String implicitType,
                                                       final IBuilder builder)
    {
        return new NodeChildListAsMap<K, V>(target, accessor, keyAttributeName, keyParser) {
            @Override
            public String getImplicitType()
            {
                return implicitType;
            }

            @Override
            public IBuilder getBuilder()
            {
                return builder;
            }
        };
    }

    /**
     * The class only holds static factories and nested types, so it is never instantiated.
     */
    private ContentSetters()
    {

    }

}
