/*
 * Turns fluent attribute declarations into serialized content specs. A factory method picks a
 * builder for the accessor's kind, and the caller sets options on it such as ifNull, implicitType,
 * use, asMap or asList. getContent then maps the collected options onto one ContentSpecs
 * implementation. The instance methods named wrap preset an implicit type by asking the injected
 * IImplicitTypeProvider about the accessor's item, value or object class. List, map and object
 * builders can hand off to a primitive builder, and call order matters: options are copied at the
 * moment primitive is called, and afterwards getContent only delegates to that builder.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.presentation.EnumProvider;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.IStringProvider;
import com.hcl.test.serialization.presentation.IValueProvider;
import com.hcl.test.serialization.presentation.ObjectAsStringProvider;
import com.hcl.test.serialization.spec.IClassNode;
import com.hcl.test.serialization.spec.IClassValue;
import com.hcl.test.serialization.spec.IMapEntryParser;
import com.hcl.test.serialization.spec.IValueParser;

public class ContentSpecBuilders
{
	/**
	 * Used only by the three wrap methods, which pass it a runtime class and get back an implicit
	 * type name; this makes up for generic erasure of item and value types.
	 */
	private final IImplicitTypeProvider implicitTypes;

	/**
	 * The common last step of every builder here: after configuration, each getContent call
	 * constructs a new spec object from the current settings.
	 */
	public interface IContentSpecBuilder
	{
		ISerializedContentSpec getContent();
	}

	/**
	 * Builder shape for primitive-typed members. It holds no ifNull state, because the factories
	 * below use it only for boolean, int, long, float and double accessors.
	 */
	protected interface PrimitiveMemberImpl
		extends 
			IClassNode.IAttributeSpecBuilder.PrimitiveMember, 
			IClassValue.PrimitiveValue, 
			IContentSpecBuilder
	{

	}

	/**
	 * Shared base for members whose value can be null. Subclasses read the ifNull field when
	 * getContent runs, so ifNull may be set at any time before that call.
	 */
	protected static abstract class PrimitiveNullableMemberImpl 
		implements 
			IClassNode.IAttributeSpecBuilder.PrimitiveNullableMember, 
			IClassValue.PrimitiveValue, 
			IContentSpecBuilder
	{
		/**
		 * Defaults to false and is passed unchanged to the spec that getContent creates.
		 */
		protected boolean ifNull;

		@Override
		public IClassNode.IAttributeSpecBuilder.PrimitiveNullableMember ifNull(boolean ifNull)
		{
			this.ifNull = ifNull;
			return this;
		}
	}

	/**
	 * An object member that is presented through a value provider and parser instead of as a
	 * nested object. Both ObjectMemberImpl.primitive and the instance primitive factory create it.
	 */
	protected static class PrimitiveObjectMemberImpl<T> extends PrimitiveNullableMemberImpl
	{
		private final Accessors.ObjectAccessor<T> accessor;
		private final IValueProvider<T> valueProvider;
		private final IValueParser<T> valueParser;

		public PrimitiveObjectMemberImpl(Accessors.ObjectAccessor<T> accessor, IValueProvider<T> valueProvider, IValueParser<T> valueParser)
		{
			this.accessor = accessor;
			// A null provider falls back to ObjectAsStringProvider; a null parser is stored as
			// given.
			this.valueProvider = valueProvider != null ? valueProvider : new ObjectAsStringProvider<T>();
			this.valueParser = valueParser;
		}

		@Override
		public ISerializedContentSpec getContent()
		{
			return new ContentSpecs.ObjectValue<>(accessor, ifNull, valueProvider, valueParser);
		}
	}

	/**
	 * Implementation of value lists
	 * 
	 * This also supports implicit types as a workaround to generic erasure
	 */
	static class ListMemberImpl<T>
		implements 
			IClassNode.IAttributeSpecBuilder.ListMember<T>, 
			IClassValue.ListValue<T>,
			IContentSpecBuilder
	{
		protected final Accessors.ListAccessor<T> accessor;
		protected boolean ifNull;
		protected String implicitType;
		protected IPresenter presenter;
		protected IBuilder builder;
		protected IStringProvider<T> keyProvider;
		protected IMapEntryParser<T> entryParser;
		/**
		 * Set by primitive. When it is non-null it takes over getContent entirely, so the
		 * implicitType, use and asMap settings on this builder are then ignored.
		 */
		protected PrimitiveListMemberImpl<T> primitive;

		public ListMemberImpl(Accessors.ListAccessor<T> accessor)
		{
			this.accessor = accessor;
		}

		@Override
		public ListMemberImpl<T> ifNull(boolean ifNull)
		{
			this.ifNull = ifNull;
			return this;
		}

		@Override
		public PrimitiveListMemberImpl<T> primitive(IValueProvider<T> valueProvider, IValueParser<T> valueParser)
		{
			// ifNull is copied now, so a later ifNull call on this list builder does not reach the
			// primitive builder. Call ifNull first, or call it on the returned object.
			primitive = new PrimitiveListMemberImpl<>(accessor, valueProvider, valueParser).ifNull(ifNull);
			return primitive;
		}

		@Override
		public ListMemberImpl<T> implicitType(String implicitType)
		{
			this.implicitType = implicitType;
			return this;
		}

		@Override
		public ListMemberImpl<T> use(IPresenter presenter, IBuilder builder)
		{
			this.presenter = presenter;
			this.builder = builder;
			return this;
		}

		@Override
		public ListMemberImpl<T> asMap(IStringProvider<T> keyProvider, IMapEntryParser<T> entryParser)
		{
			this.keyProvider = keyProvider;
			this.entryParser = entryParser;
			return this;
		}

		/**
		 * Chooses one of eight list specs from three independent choices: whether an implicit type
		 * is set, whether a presenter or builder was given, and whether a key provider or entry
		 * parser was given. For example, implicitType set, use never called and asMap called
		 * yields ObjectListAsMapImplicit.
		 */
		@Override
		public ISerializedContentSpec getContent()
		{
			if (primitive != null)
			{
				return primitive.getContent();
			}

			if (implicitType != null)
			{
				// A non-null presenter or a non-null builder selects an External variant, which
				// receives both values as they are, one of them possibly null.
				if (presenter == null && builder == null)
				{
					// In the same way, a non-null keyProvider or entryParser from asMap switches
					// to the map-shaped variant.
					if (keyProvider == null && entryParser == null)
					{
						return new ContentSpecs.ObjectListImplicit<>(accessor, ifNull, implicitType);
					}
					else
					{
						return new ContentSpecs.ObjectListAsMapImplicit<>(accessor, ifNull, keyProvider, entryParser, implicitType);
					}
				}
				else
				{
					if (keyProvider == null && entryParser == null)
					{
						return new ContentSpecs.ObjectListImplicitExternal<>(accessor, ifNull, implicitType, presenter, builder);
					}
					else
					{
						return new ContentSpecs.ObjectListAsMapImplicitExternal<>(accessor, ifNull, keyProvider, entryParser, implicitType, presenter, builder);
					}
				}
			}
			else
			{
				if (presenter == null && builder == null)
				{
					if (keyProvider == null && entryParser == null)
					{
						return new ContentSpecs.ObjectListExplicit<>(accessor, ifNull);
					}
					else
					{
						return new ContentSpecs.ObjectListAsMapExplicit<>(accessor, ifNull, keyProvider, entryParser);
					}
				}
				else
				{
					if (keyProvider == null && entryParser == null)
					{
						return new ContentSpecs.ObjectListExplicitExternal<>(accessor, ifNull, presenter, builder);
					}
					else
					{
						return new ContentSpecs.ObjectListAsMapExplicitExternal<>(accessor, ifNull, keyProvider, entryParser, presenter, builder);
					}
				}
			}
		}
	}

	/**
	 * Builder for lists of values, enum lists included. It produces a ValueList spec that holds
	 * its provider and parser.
	 */
	static class PrimitiveListMemberImpl<T>
		implements 
			IClassNode.IAttributeSpecBuilder.PrimitiveListMember, 
			IClassValue.PrimitiveListValue,
			IContentSpecBuilder
	{
		protected final Accessors.ListAccessor<T> accessor;
		protected final IValueProvider<T> valueProvider;
		protected final IValueParser<T> valueParser;
		protected boolean ifNull;

		public PrimitiveListMemberImpl(Accessors.ListAccessor<T> accessor, IValueProvider<T> valueProvider, IValueParser<T> valueParser)
		{
			this.accessor = accessor;
			// Same defaulting as the object variant: only the provider gets a fallback.
			this.valueProvider = valueProvider != null ? valueProvider : new ObjectAsStringProvider<T>();
			this.valueParser = valueParser;
		}

		@Override
		public PrimitiveListMemberImpl<T> ifNull(boolean ifNull)
		{
			this.ifNull = ifNull;
			return this;
		}

		@Override
		public ISerializedContentSpec getContent()
		{
			return new ContentSpecs.ValueList<>(accessor, ifNull, valueProvider, valueParser);
		}
	}

	/**
	 * Builder for lists of strings. It produces a StringList spec and needs no provider or parser.
	 */
	static class StringListMemberImpl
		implements 
			IClassNode.IAttributeSpecBuilder.PrimitiveListMember, 
			IClassValue.PrimitiveListValue,
			IContentSpecBuilder
	{
		protected final Accessors.ListAccessor<String> accessor;
		protected boolean ifNull;

		public StringListMemberImpl(Accessors.ListAccessor<String> accessor)
		{
			this.accessor = accessor;
		}

		@Override
		public StringListMemberImpl ifNull(boolean ifNull)
		{
			this.ifNull = ifNull;
			return this;
		}

		@Override
		public ISerializedContentSpec getContent()
		{
			return new ContentSpecs.StringList(accessor, ifNull);
		}
	}

	/**
	 * Implementation of object oriented maps
	 * 
	 * An object oriented map is one where the values of the map are full objects
	 * Either they're traditional key/value pairs, or they're a list with a key attribute
	 */
	static class MapMemberImpl<K, V>
		implements 
			IClassNode.IAttributeSpecBuilder.MapMember<K, V>,
			IContentSpecBuilder
	{
		private final Accessors.MapAccessor<K, V> accessor;
		private boolean ifNull;
		private String implicitType;
		private IStringProvider<K> keyProvider;
		private IValueParser<K> keyParser;
		private IPresenter presenter;
		private IBuilder builder;
		/**
		 * Set by asList. When non-null, getContent picks the AsList specs and passes this name to
		 * them; otherwise it uses the plain map specs.
		 */
		private String keyAttributeName;
		/**
		 * Set by primitive. Once it is set, getContent consults nothing else.
		 */
		private PrimitiveMapMemberImpl<K, V> primitive;

		public MapMemberImpl(Accessors.MapAccessor<K, V> accessor)
		{
			this.accessor = accessor;
		}

		@Override
		public PrimitiveMapMemberImpl<K, V> primitive(IValueProvider<V> valueProvider, IValueParser<V> valueParser)
		{
			// ifNull and the key settings are copied at this moment, so keys or ifNull called
			// afterwards on this map builder are not seen by the primitive builder.
			primitive = new PrimitiveMapMemberImpl<>(accessor, valueProvider, valueParser).ifNull(ifNull).keys(keyProvider, keyParser);
			return primitive;
		}

		@Override
		public MapMemberImpl<K, V> implicitType(String implicitType)
		{
			this.implicitType = implicitType;
			return this;
		}

		@Override
		public MapMemberImpl<K, V> ifNull(boolean ifNull)
		{
			this.ifNull = ifNull;
			return this;
		}

		@Override
		public MapMemberImpl<K, V> keys(IStringProvider<K> keyProvider, IValueParser<K> keyParser)
		{
			this.keyParser = keyParser;
			this.keyProvider = keyProvider;
			return this;
		}

		@Override
		public MapMemberImpl<K, V> use(IPresenter presenter, IBuilder builder)
		{
			this.presenter = presenter;
			this.builder = builder;
			return this;
		}

		@Override
		public MapMemberImpl<K, V> asList(String keyAttributeName)
		{
			this.keyAttributeName = keyAttributeName;
			return this;
		}

		@Override
		public ISerializedContentSpec getContent()
		{
			// Branches in this order: primitive, then list shape, then implicit type, then
			// presenter or builder. keyProvider and keyParser go to every non-primitive variant,
			// even when keys was never called and both are null.
			if (primitive != null)
			{
				return primitive.getContent();
			}

			if (keyAttributeName != null)
			{
				if (implicitType != null)
				{
					if (presenter == null && builder == null)
					{
						return new ContentSpecs.ObjectMapAsListImplicit<>(accessor, ifNull, keyAttributeName, keyProvider, keyParser, implicitType);
					}
					else
					{
						return new ContentSpecs.ObjectMapAsListImplicitExternal<>(accessor, ifNull, keyAttributeName, keyProvider, keyParser, implicitType, presenter, builder);
					}
				}
				else
				{
					if (presenter == null && builder == null)
					{
						return new ContentSpecs.ObjectMapAsListExplicit<>(accessor, ifNull, keyAttributeName, keyProvider, keyParser);
					}
					else
					{
						return new ContentSpecs.ObjectMapAsListExplicitExternal<>(accessor, ifNull, keyAttributeName, keyProvider, keyParser, presenter, builder);
					}
				}
			}
			else
			{
				if (implicitType != null)
				{
					if (presenter == null && builder == null)
					{
						return new ContentSpecs.ObjectMapImplicit<>(accessor, ifNull, keyProvider, keyParser, implicitType);
					}
					else
					{
						return new ContentSpecs.ObjectMapImplicitExternal<>(accessor, ifNull, keyProvider, keyParser, implicitType, presenter, builder);
					}
				}
				else
				{
					if (presenter == null && builder == null)
					{
						return new ContentSpecs.ObjectMapExplicit<>(accessor, ifNull, keyProvider, keyParser);
					}
					else
					{
						return new ContentSpecs.ObjectMapExplicitExternal<>(accessor, ifNull, keyProvider, keyParser, presenter, builder);
					}
				}
			}
		}
	}

	/**
	 * Builder for maps whose keys and values both go through string providers and parsers. Only
	 * the value provider has a default.
	 */
	static class PrimitiveMapMemberImpl<K, V>
		implements 
			IClassNode.IAttributeSpecBuilder.PrimitiveMapMember<K, V>,
			IContentSpecBuilder
	{
		private final Accessors.MapAccessor<K, V> accessor;
		private final IValueProvider<V> valueProvider;
		private final IValueParser<V> valueParser;
		private boolean ifNull;
		private IStringProvider<K> keyProvider;
		private IValueParser<K> keyParser;

		public PrimitiveMapMemberImpl(Accessors.MapAccessor<K, V> accessor, IValueProvider<V> valueProvider, IValueParser<V> valueParser)
		{
			this.accessor = accessor;
			this.valueProvider = valueProvider != null ? valueProvider : new ObjectAsStringProvider<V>();
			this.valueParser = valueParser;
		}

		@Override
		public PrimitiveMapMemberImpl<K, V> keys(IStringProvider<K> keyProvider, IValueParser<K> keyParser)
		{
			this.keyProvider = keyProvider;
			this.keyParser = keyParser;
			return this;
		}

		@Override
		public PrimitiveMapMemberImpl<K, V> ifNull(boolean ifNull)
		{
			this.ifNull = ifNull;
			return this;
		}

		@Override
		public ISerializedContentSpec getContent()
		{
			// keyProvider and keyParser stay null unless keys was called on this object or they
			// were copied from MapMemberImpl.
			return new ContentSpecs.ValueMap<>(accessor, ifNull, keyProvider, keyParser, valueProvider, valueParser);
		}
	}

	/**
	 * Implementation of object oriented values
	 * 
	 * An object oriented value is something like a POJO nested inside another POJO
	 * 
	 * Once a primitive presentation is set, the value is handled by
	 * {@link PrimitiveObjectMemberImpl} instead
	 */
	static class ObjectMemberImpl<T>
		implements 
			IClassNode.IAttributeSpecBuilder.ObjectMember<T>, 
			IClassNode.IIncludeSpecBuilder.ObjectInclude<T>, 
			IClassValue.ObjectValue<T>,
			IContentSpecBuilder
	{
		private final Accessors.ObjectAccessor<T> accessor;
		private boolean ifNull;
		private String implicitType;
		private IPresenter presenter;
		private IBuilder builder;
		/**
		 * Set by primitive. Once it is set, getContent ignores implicitType and use.
		 */
		private PrimitiveObjectMemberImpl<T> primitive;

		public ObjectMemberImpl(Accessors.ObjectAccessor<T> accessor)
		{
			this.accessor = accessor;
		}

		@Override
		public PrimitiveObjectMemberImpl<T> primitive(IValueProvider<T> valuePresenter, IValueParser<T> valueParser)
		{
			// ifNull is called as a separate statement because it returns the
			// PrimitiveNullableMember interface, and returning its result would lose the
			// PrimitiveObjectMemberImpl type. As with lists, ifNull is copied only now.
			primitive = new PrimitiveObjectMemberImpl<>(accessor, valuePresenter, valueParser);
			primitive.ifNull(ifNull);
			return primitive;
		}

		@Override
		public ObjectMemberImpl<T> implicitType(String implicitType)
		{
			this.implicitType = implicitType;
			return this;
		}

		/**
		 * After wrap, this holds whatever the provider returned for the accessor's type, null
		 * included.
		 */
		public String getImplicitType()
		{
			return this.implicitType;
		}

		@Override
		public ObjectMemberImpl<T> ifNull(boolean ifNull)
		{
			this.ifNull = ifNull;
			return this;
		}

		@Override
		public ObjectMemberImpl<T> use(IPresenter presenter, IBuilder builder)
		{
			this.presenter = presenter;
			this.builder = builder;
			return this;
		}

		@Override
		public ISerializedContentSpec getContent()
		{
			if (primitive != null)
			{
				return primitive.getContent();
			}

			if (implicitType != null)
			{
				if (presenter == null && builder == null)
				{
					return new ContentSpecs.ObjectImplicit<>(accessor, ifNull, implicitType);
				}
				else
				{
					return new ContentSpecs.ObjectImplicitExternal<>(accessor, ifNull, implicitType, presenter, builder);
				}
			}
			// With no implicit type, control falls through to the explicit variants. Here too,
			// either a presenter or a builder selects the External spec.
			if (presenter == null && builder == null)
			{
				return new ContentSpecs.ObjectExplicit<>(accessor, ifNull);
			}
			else
			{
				return new ContentSpecs.ObjectExplicitExternal<>(accessor, ifNull, presenter, builder);
			}
		}
	}

	/**
	 * The provider is kept for the wrap methods; the static factories need no instance.
	 */
	public ContentSpecBuilders(IImplicitTypeProvider implicitTypes)
	{
		this.implicitTypes = implicitTypes;
	}

	/**
	 * Each of these five primitive overloads takes no ifNull and no provider. Its builder wraps
	 * the accessor in the matching ContentSpecs value type when getContent runs.
	 */
	public static PrimitiveMemberImpl primitive(Accessors.BooleanAccessor accessor)
	{
		return new PrimitiveMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.BooleanValue(accessor);
			}
		};
	}

	public static PrimitiveMemberImpl primitive(Accessors.IntAccessor accessor)
	{
		return new PrimitiveMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.IntValue(accessor);
			}
		};
	}

	public static PrimitiveMemberImpl primitive(Accessors.LongAccessor accessor)
	{
		return new PrimitiveMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.LongValue(accessor);
			}
		};
	}

	public static PrimitiveMemberImpl primitive(Accessors.FloatAccessor accessor)
	{
		return new PrimitiveMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.FloatValue(accessor);
			}
		};
	}

	public static PrimitiveMemberImpl primitive(Accessors.DoubleAccessor accessor)
	{
		return new PrimitiveMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.DoubleValue(accessor);
			}
		};
	}

	/**
	 * Strings, boxed wrappers and enums can be null. These factories therefore return nullable
	 * builders that forward the ifNull flag to the spec.
	 */
	public static PrimitiveNullableMemberImpl primitive(Accessors.StringAccessor accessor)
	{
		return new PrimitiveNullableMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.StringValue(accessor, ifNull);
			}
		};
	}

	public static PrimitiveNullableMemberImpl booleanWrapper(Accessors.ObjectAccessor<Boolean> accessor)
	{
		return new PrimitiveNullableMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.BooleanWrapperValue(accessor, ifNull);
			}
		};
	}

	public static PrimitiveNullableMemberImpl intWrapper(Accessors.ObjectAccessor<Integer> accessor)
	{
		return new PrimitiveNullableMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.IntWrapperValue(accessor, ifNull);
			}
		};
	}

	public static PrimitiveNullableMemberImpl longWrapper(Accessors.ObjectAccessor<Long> accessor)
	{
		return new PrimitiveNullableMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.LongWrapperValue(accessor, ifNull);
			}
		};
	}

	public static PrimitiveNullableMemberImpl floatWrapper(Accessors.ObjectAccessor<Float> accessor)
	{
		return new PrimitiveNullableMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.FloatWrapperValue(accessor, ifNull);
			}
		};
	}

	public static PrimitiveNullableMemberImpl doubleWrapper(Accessors.ObjectAccessor<Double> accessor)
	{
		return new PrimitiveNullableMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.DoubleWrapperValue(accessor, ifNull);
			}
		};
	}

	/**
	 * Enum members get a dedicated EnumValue spec instead of a provider and parser.
	 */
	public static <E extends Enum<E>> PrimitiveNullableMemberImpl primitive(Accessors.EnumAccessor<E> accessor)
	{
		return new PrimitiveNullableMemberImpl(){
			@Override
			public ISerializedContentSpec getContent()
			{
				return new ContentSpecs.EnumValue<>(accessor, ifNull);
			}
		};
	}

	/**
	 * A list of strings skips the provider and parser path and gets StringListMemberImpl.
	 */
	public static StringListMemberImpl primitive(Accessors.ListAccessor<String> accessor)
	{
		return new StringListMemberImpl(accessor);
	}

	/**
	 * Builds an enum list on the generic primitive list path, supplying an identity EnumProvider
	 * and a parser based on constant names.
	 */
	public static <E extends Enum<E>> PrimitiveListMemberImpl<E> enumList(Accessors.ListAccessor<E> accessor)
	{
		Class<E> enumClass = accessor.itemType();
		// getEnum returns the item itself, because each list item already is the enum constant.
		IValueProvider<E> valueProvider = new EnumProvider<E, E>(accessor.itemType())
		{
			@Override
			public E getEnum(E object)
			{
				return object;
			}
		};
		// Enum.valueOf matches the exact constant name. For an enum with a constant RED, the
		// string RED parses to that constant, while red or an unknown name throws
		// IllegalArgumentException.
		IValueParser<E> valueParser = s -> Enum.valueOf(enumClass, s);
		return primitive(accessor, valueProvider, valueParser);
	}

	/**
	 * A null provider passed here falls back to ObjectAsStringProvider inside the builder.
	 */
	public static <T> PrimitiveListMemberImpl<T> primitive(Accessors.ListAccessor<T> accessor, IValueProvider<T> valueProvider, IValueParser<T> valueParser)
	{
		return new PrimitiveListMemberImpl<>(accessor, valueProvider, valueParser);
	}

	/**
	 * Presets the implicit type from the list's item class. If the provider returns null, the list
	 * stays on the explicit branches of getContent.
	 */
	public <T> ListMemberImpl<T> wrap(Accessors.ListAccessor<T> accessor)
	{
		return new ListMemberImpl<>(accessor)
			.implicitType(implicitTypes.getImplicitType(accessor.itemType()));
	}

	public static <K, V> PrimitiveMapMemberImpl<K, V> primitive(Accessors.MapAccessor<K, V> accessor, IValueProvider<V> valueProvider, IValueParser<V> valueParser)
	{
		return new PrimitiveMapMemberImpl<>(accessor, valueProvider, valueParser);
	}

	/**
	 * Like the list wrap, but it looks up the map's value class, because keys are handled by keys
	 * or asList.
	 */
	public <K, V> MapMemberImpl<K, V> wrap(Accessors.MapAccessor<K, V> accessor)
	{
		return new MapMemberImpl<>(accessor)
			.implicitType(implicitTypes.getImplicitType(accessor.valueType()));
	}

	/**
	 * An instance method that does not use the implicit type provider. It creates the same builder
	 * as ObjectMemberImpl.primitive, but without copying ifNull.
	 */
	public <T> PrimitiveObjectMemberImpl<T> primitive(Accessors.ObjectAccessor<T> accessor, IValueProvider<T> valueProvider, IValueParser<T> valueParser)
	{
		return new PrimitiveObjectMemberImpl<>(accessor, valueProvider, valueParser);
	}

	/**
	 * Presets the implicit type from the accessor's type. The result can still be switched to a
	 * primitive presentation afterwards.
	 */
	public <T> ObjectMemberImpl<T> wrap(Accessors.ObjectAccessor<T> accessor)
	{
		return new ObjectMemberImpl<>(accessor)
			.implicitType(implicitTypes.getImplicitType(accessor.type()));
	}
}
