/*
 * Builds the reading and writing rules for one serializable type into the shared
 * SerializedTypedSpec. Each public factory wraps an accessor in a fluent member object, and a
 * later terminal call such as attribute, strings, objects, map, object or include registers a spec
 * under a name. Each registered spec has a presenter that reads the member through its accessor
 * and writes it to an output node. Its getSetter is called with the object being filled and
 * returns a callback that converts incoming strings or child objects and stores them through the
 * same accessor. For list, map and object members, the IImplicitTypeProvider decides between
 * implicit-type and explicit-type variants, and the implicitType and nullAccepted calls switch
 * between variants before registration.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.InvalidContentException;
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
import com.hcl.test.serialization.presentation.EnumProvider;
import com.hcl.test.serialization.presentation.IDeserializerHelper;
import com.hcl.test.serialization.presentation.IDeserializerHelper.IAbstractNodeBuilder;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeAttribute;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeChild;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeChildList;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeChildMap;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeDelegateChild;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeDelegateChildList;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeDelegateChildMap;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeDelegateUntypedChild;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeDelegateUntypedChildList;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeDelegateUntypedChildMap;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeListAttribute;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeListNullableAttribute;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeMapAttribute;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeMapNullableAttribute;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeMember;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeUntypedChild;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeUntypedChildList;
import com.hcl.test.serialization.presentation.IDeserializerHelper.INodeUntypedChildMap;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.presentation.IStringProvider;
import com.hcl.test.serialization.presentation.IValueProvider;
import com.hcl.test.serialization.spec.IMapEntryParser;
import com.hcl.test.serialization.spec.ISerializableClass;
import com.hcl.test.serialization.spec.ISerializableClass.MapMember;
import com.hcl.test.serialization.spec.ISerializableClass.PrimitiveListMember;
import com.hcl.test.serialization.spec.ISerializableClass.PrimitiveMapMember;
import com.hcl.test.serialization.spec.IValueParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerializedTypeSpecBuilder {

	/**
	 * Target of every addAttribute, addChild and addInclude call made by the member objects below;
	 * it is protected so subclasses can register into the same spec.
	 */
	protected final SerializedTypedSpec spec;
	/**
	 * Consulted only by the three member factories for list, map and object accessors. Its answer
	 * fixes which variant they start from.
	 */
	private final IImplicitTypeProvider implicitTypes;

	public SerializedTypeSpecBuilder(SerializedTypedSpec spec, IImplicitTypeProvider implicitTypes) {
		this.spec = spec;
		this.implicitTypes = implicitTypes;
	}

	/**
	 * Common base of every registered spec: it keeps the member name and the accessor and passes
	 * the description through to the accessor. The kind comes from the intermediate subclasses,
	 * while getType, getPresenter and getSetter come from the anonymous subclass created at each
	 * registration.
	 */
	private static abstract class Spec<A extends AbstractAccessor> implements ISerializedAttributeSpec {
		protected final String name;
		protected final A accessor;

		public Spec(String name, A accessor) {
			super();
			this.name = name;
			this.accessor = accessor;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return accessor.getDescription();
		}
	}

	/**
	 * Kind for a single scalar value stored as one attribute of the node.
	 */
	private static abstract class AttributeSpec<A extends AbstractAccessor> extends Spec<A> {
		public AttributeSpec(String name, A accessor) {
			super(name, accessor);
		}

		public AttributeKind getKind() {
			return AttributeKind.ATTRIBUTE;
		}
	}

	/**
	 * Kind for a single nested object written as a child node.
	 */
	private static abstract class ObjectSpec<A extends AbstractAccessor> extends Spec<A> {
		public ObjectSpec(String name, A accessor) {
			super(name, accessor);
		}

		public AttributeKind getKind() {
			return AttributeKind.OBJECT;
		}
	}

	/**
	 * Besides fixing the kind, this supplies String.class as the default type. The string list
	 * members rely on that default, while the primitive list members override it with the value
	 * provider's type.
	 */
	private static abstract class AttributeListSpec<A extends AbstractAccessor> extends Spec<A> {
		public AttributeListSpec(String name, A accessor) {
			super(name, accessor);
		}

		public AttributeKind getKind() {
			return AttributeKind.ATTRIBUTE_LIST;
		}

		public Object getType() {
			return String.class;
		}
	}

	/**
	 * Kind for a list of nested objects.
	 */
	private static abstract class ObjectListSpec<A extends AbstractAccessor> extends Spec<A> {
		public ObjectListSpec(String name, A accessor) {
			super(name, accessor);
		}

		public AttributeKind getKind() {
			return AttributeKind.OBJECT_LIST;
		}
	}

	/**
	 * Kind for a map whose keys and values are both written as strings.
	 */
	private static abstract class AttributeMapSpec<A extends AbstractAccessor> extends Spec<A> {
		public AttributeMapSpec(String name, A accessor) {
			super(name, accessor);
		}

		public AttributeKind getKind() {
			return AttributeKind.ATTRIBUTE_MAP;
		}
	}

	/**
	 * Kind for maps of nested objects. It is also used by list members that are written in map
	 * form, where each list item becomes one keyed entry.
	 */
	private static abstract class ObjectMapSpec<A extends AbstractAccessor> extends Spec<A> {
		public ObjectMapSpec(String name, A accessor) {
			super(name, accessor);
		}

		public AttributeKind getKind() {
			return AttributeKind.OBJECT_MAP;
		}
	}

	/**
	 * Boolean.parseBoolean never throws on bad text: any string other than "true" (ignoring case),
	 * including null, becomes false. For example "yes" is stored as false. The catch therefore
	 * only sees failures from the accessor itself.
	 */
	public ISerializableClass.PrimitiveMember member(BooleanAccessor accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<BooleanAccessor>(name, accessor) {
					public Object getType() {
						return Boolean.TYPE;
					}

					public IMemberPresenter getPresenter() {
						// The presenter reads the current value through the accessor and writes it
						// under the same name the spec was registered with, so reading and writing
						// stay symmetric.
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						// The cast picks INodeAttribute as the lambda's target, because getSetter
						// is declared to return the wider INodeMember.
						return (INodeAttribute) (value) -> {
							try {
								accessor.set(object, Boolean.parseBoolean(value));
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	/**
	 * Integer.parseInt rejects text such as "12a", values beyond the int range and null with a
	 * NumberFormatException, which the catch wraps into InvalidContentException.
	 */
	public ISerializableClass.PrimitiveMember member(IntAccessor accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<IntAccessor>(name, accessor) {
					public Object getType() {
						return Integer.TYPE;
					}

					public IMemberPresenter getPresenter() {
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						return (INodeAttribute) (value) -> {
							try {
								accessor.set(object, Integer.parseInt(value));
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	/**
	 * Long.parseLong rejects out-of-range text such as "9223372036854775808" as well as malformed
	 * text. Those failures reach the caller only as InvalidContentException.
	 */
	public ISerializableClass.PrimitiveMember member(LongAccessor accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<LongAccessor>(name, accessor) {
					public Object getType() {
						return Long.TYPE;
					}

					public IMemberPresenter getPresenter() {
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						return (INodeAttribute) (value) -> {
							try {
								accessor.set(object, Long.parseLong(value));
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	/**
	 * Float.parseFloat accepts forms such as "NaN", "Infinity" and "1.5f", and trims surrounding
	 * whitespace. Malformed text and null both throw, and the catch wraps either case.
	 */
	public ISerializableClass.PrimitiveMember member(FloatAccessor accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<FloatAccessor>(name, accessor) {
					public Object getType() {
						return Float.TYPE;
					}

					public IMemberPresenter getPresenter() {
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						return (INodeAttribute) (value) -> {
							try {
								accessor.set(object, Float.parseFloat(value));
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	/**
	 * Double values follow the same path as float: Double.parseDouble does the conversion, and a
	 * malformed or null string ends up as InvalidContentException.
	 */
	public ISerializableClass.PrimitiveMember member(DoubleAccessor accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<DoubleAccessor>(name, accessor) {
					public Object getType() {
						return Double.TYPE;
					}

					public IMemberPresenter getPresenter() {
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						return (INodeAttribute) (value) -> {
							try {
								accessor.set(object, Double.parseDouble(value));
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	/**
	 * No conversion happens here: the incoming string, including null if the node passes one, goes
	 * straight to the accessor. Only accessor failures are wrapped.
	 */
	public ISerializableClass.PrimitiveMember member(StringAccessor accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<StringAccessor>(name, accessor) {
					public Object getType() {
						return String.class;
					}

					public IMemberPresenter getPresenter() {
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						return (INodeAttribute) (value) -> {
							try {
								accessor.set(object, value);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	/**
	 * The wrapper variant reports Boolean.class rather than the primitive type. This lets readers
	 * tell that the member may hold null.
	 */
	public ISerializableClass.PrimitiveMember booleanWrapperMember(ObjectAccessor<Boolean> accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<ObjectAccessor<Boolean>>(name, accessor) {
					public Object getType() {
						return Boolean.class;
					}

					public IMemberPresenter getPresenter() {
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						return (INodeAttribute) (value) -> {
							try {
								// A null string maps to a null Boolean instead of false. Any
								// non-null text other than "true" (ignoring case) still becomes
								// Boolean.FALSE.
								accessor.set(object, value != null ? Boolean.valueOf(value) : null);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	public <T> ISerializableClass.PrimitiveMember intWrapperMember(ObjectAccessor<Integer> accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<ObjectAccessor<Integer>>(name, accessor) {
					public Object getType() {
						return Integer.class;
					}

					public IMemberPresenter getPresenter() {
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						return (INodeAttribute) (value) -> {
							try {
								// A null string stores null, while text such as "abc" makes
								// Integer.valueOf throw NumberFormatException, which is wrapped.
								accessor.set(object, value != null ? Integer.valueOf(value) : null);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	public <T> ISerializableClass.PrimitiveMember longWrapperMember(ObjectAccessor<Long> accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<ObjectAccessor<Long>>(name, accessor) {
					public Object getType() {
						return Long.class;
					}

					public IMemberPresenter getPresenter() {
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						return (INodeAttribute) (value) -> {
							try {
								// Same null rule as the other wrappers: null stores null, and
								// malformed or out-of-range text is wrapped into
								// InvalidContentException.
								accessor.set(object, value != null ? Long.valueOf(value) : null);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	public <T> ISerializableClass.PrimitiveMember floatWrapperMember(ObjectAccessor<Float> accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<ObjectAccessor<Float>>(name, accessor) {
					public Object getType() {
						return Float.class;
					}

					public IMemberPresenter getPresenter() {
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						return (INodeAttribute) (value) -> {
							try {
								// Null stores null. Non-null text goes through Float.valueOf,
								// which accepts the same forms as parseFloat.
								accessor.set(object, value != null ? Float.valueOf(value) : null);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	public <T> ISerializableClass.PrimitiveMember doubleWrapperMember(ObjectAccessor<Double> accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<ObjectAccessor<Double>>(name, accessor) {
					public Object getType() {
						return Double.class;
					}

					public IMemberPresenter getPresenter() {
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						return (INodeAttribute) (value) -> {
							try {
								// Null stores null. Non-null text goes through Double.valueOf, and
								// a failure is wrapped.
								accessor.set(object, value != null ? Double.valueOf(value) : null);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	public <E extends Enum<E>> ISerializableClass.PrimitiveMember member(EnumAccessor<E> accessor) {
		return new ISerializableClass.PrimitiveMember() {
			public void attribute(String name) {
				spec.addAttribute(name, new AttributeSpec<EnumAccessor<E>>(name, accessor) {
					public Object getType() {
						// The type reported is the enum class itself rather than String, so
						// consumers of the spec can see the allowed constants.
						return accessor.enumType();
					}

					public IMemberPresenter getPresenter() {
						return (object, node) -> node.addAttribute(name, accessor.get(object));
					}

					public INodeMember getSetter(Object object) {
						return (INodeAttribute) (value) -> {
							try {
								// Enum.valueOf needs an exact, case-sensitive constant name. For
								// enum Color { RED }, the text "red" throws
								// IllegalArgumentException and becomes "Invalid enum constant red
								// for Color". A null name throws NullPointerException instead,
								// which falls to the generic catch and is wrapped without that
								// message.
								accessor.set(object, Enum.valueOf(accessor.enumType(), value));
							} catch (IllegalArgumentException e) {
								throw new InvalidContentException(
										"Invalid enum constant " + value + " for " + accessor.enumType().getSimpleName());
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						};
					}
				});
			}
		};
	}

	/**
	 * Root of the string-valued list members: it keeps the list accessor. The subclasses supply
	 * strings(name) and nullAccepted.
	 */
	private abstract class StringListMemberCommon<T> implements ISerializableClass.PrimitiveListMember {
		protected final ListAccessor<T> accessor;

		public StringListMemberCommon(final ListAccessor<T> accessor) {
			super();
			this.accessor = accessor;
		}
	}

	/**
	 * Adds a value provider, used when writing items, and a parser, used when reading each item
	 * back from its string.
	 */
	private abstract class PrimitiveListMemberCommon<T> extends StringListMemberCommon<T> {
		protected IValueProvider<T> presenter;
		protected IValueParser<T> parser;

		public PrimitiveListMemberCommon(final ListAccessor<T> accessor, final IValueProvider<T> presenter,
				final IValueParser<T> parser) {
			super(accessor);
			this.presenter = presenter;
			this.parser = parser;
		}
	}

	/**
	 * Starting variant for primitive lists: the member is always given a list on read, never null.
	 */
	private class NonNullablePrimitiveListMember<T> extends PrimitiveListMemberCommon<T> {

		public NonNullablePrimitiveListMember(final ListAccessor<T> accessor, final IValueProvider<T> presenter,
				final IValueParser<T> parser) {
			super(accessor, presenter, parser);
		}

		public void strings(String name) {
			spec.addChild(name, new AttributeListSpec<ListAccessor<T>>(name, accessor) {
				public Object getType() {
					// The item type comes from the value provider instead of the default
					// String.class.
					return presenter.getValueType();
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addAttribute(name, accessor.get(object), presenter);
				}

				public INodeMember getSetter(Object object) throws Exception {
					// The empty list is installed on the object before any item arrives, so an
					// element with no items still leaves an empty list. Later items are added to
					// this same captured list.
					final List<T> list = new ArrayList<>();
					accessor.set(object, list);
					return (INodeListAttribute) (value) -> list.add(parser.parse(value));
				}
			});
		}

		/**
		 * Returns a new nullable member with the same accessor, provider and parser. strings(name)
		 * must then be called on the returned object, since registration only happens there.
		 */
		public PrimitiveListMember nullAccepted() {
			return new NullablePrimitiveListMember<>(accessor, presenter, parser);
		}

	}

	/**
	 * Nullable variant: nothing is installed until the reader calls setNull or setNotNull, so null
	 * and empty can be told apart on read.
	 */
	private class NullablePrimitiveListMember<T> extends PrimitiveListMemberCommon<T> {

		public NullablePrimitiveListMember(final ListAccessor<T> accessor, final IValueProvider<T> presenter,
				final IValueParser<T> parser) {
			super(accessor, presenter, parser);
		}

		public void strings(String name) {
			spec.addChild(name, new AttributeListSpec<ListAccessor<T>>(name, accessor) {
				public Object getType() {
					return presenter.getValueType();
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addAttribute(name, accessor.get(object), presenter);
				}

				public INodeMember getSetter(Object object) throws Exception {
					return new INodeListNullableAttribute() {

						// Created only in setNotNull. addValue therefore relies on setNotNull
						// having run first for the same element.
						private List<T> list;

						@Override
						public void setNull() throws InvalidContentException {
							try {
								accessor.set(object, null);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						}

						@Override
						public void setNotNull() throws InvalidContentException {
							// Each setNotNull call builds a fresh list and sets it on the object,
							// replacing any list set by an earlier call.
							this.list = new ArrayList<>();
							try {
								accessor.set(object, list);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						}

						@Override
						public void addValue(String value) throws InvalidContentException {
							list.add(parser.parse(value));
						}

					};
				}
			});
		}

		/**
		 * Already nullable, so the same member is returned and no duplicate is created.
		 */
		public PrimitiveListMember nullAccepted() {
			return this;
		}

	}

	/**
	 * Entry point for lists of parsed scalar values. It always starts non-nullable, and
	 * nullAccepted can switch it.
	 */
	public <T> ISerializableClass.PrimitiveListMember primitiveListMember(ListAccessor<T> accessor,
			IValueProvider<T> presenter, IValueParser<T> parser) {
		return new NonNullablePrimitiveListMember<>(accessor, presenter, parser);
	}

	public <E extends Enum<E>> ISerializableClass.PrimitiveListMember enumListMember(ListAccessor<E> accessor) {
		final Class<E> enumClass = accessor.itemType();
		// The items are the enum constants themselves, so getEnum is the identity. EnumProvider
		// can then write them by name.
		IValueProvider<E> presenter = new EnumProvider<E, E>(accessor.itemType()) {
			@Override
			public E getEnum(E object) {
				return object;
			}
		};
		// Parsing is case-sensitive. An unknown name throws IllegalArgumentException from
		// Enum.valueOf, and this parser does not wrap it.
		IValueParser<E> parser = (string) -> Enum.valueOf(enumClass, string);
		return new NonNullablePrimitiveListMember<>(accessor, presenter, parser);
	}

	/**
	 * Plain string items need no provider or parser; the inherited String.class type is reported.
	 */
	private class NonNullableStringListMember extends StringListMemberCommon<String> {

		public NonNullableStringListMember(final ListAccessor<String> accessor) {
			super(accessor);
		}

		public void strings(String name) {
			spec.addChild(name, new AttributeListSpec<ListAccessor<String>>(name, accessor) {
				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addAttribute(name, accessor.get(object));
				}

				public INodeMember getSetter(Object object) throws Exception {
					final List<String> list = new ArrayList<>();
					accessor.set(object, list);
					// list::add fits INodeListAttribute's single method, and each incoming string
					// is appended in the order it is read.
					return (INodeListAttribute) (list::add);
				}
			});
		}

		public PrimitiveListMember nullAccepted() {
			return new NullableStringListMember(accessor);
		}

	}

	/**
	 * Nullable form of the string list, with the same setNull/setNotNull/addValue protocol as the
	 * nullable primitive list.
	 */
	private class NullableStringListMember extends StringListMemberCommon<String> {

		public NullableStringListMember(final ListAccessor<String> accessor) {
			super(accessor);
		}

		public void strings(String name) {
			spec.addChild(name, new AttributeListSpec<ListAccessor<String>>(name, accessor) {
				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addAttribute(name, accessor.get(object));
				}

				public INodeMember getSetter(Object object) throws Exception {
					return new INodeListNullableAttribute() {

						private List<String> list;

						@Override
						public void setNull() throws InvalidContentException {
							try {
								accessor.set(object, null);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						}

						@Override
						public void setNotNull() throws InvalidContentException {
							// A fresh list per setNotNull call; addValue needs this to have run
							// first, because the field starts unset.
							list = new ArrayList<>();
							try {
								accessor.set(object, list);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						}

						@Override
						public void addValue(String value) throws InvalidContentException {
							list.add(value);
						}
					};
				}
			});
		}

		public PrimitiveListMember nullAccepted() {
			return this;
		}

	}

	/**
	 * Entry point for string lists; it starts non-nullable.
	 */
	public ISerializableClass.PrimitiveListMember stringListMember(ListAccessor<String> accessor) {
		return new NonNullableStringListMember(accessor);
	}

	/**
	 * Shared base of the object-list members. primitive leaves object handling and turns the same
	 * accessor into a parsed-value list.
	 */
	private abstract class ListMemberCommon<S> implements ISerializableClass.ListMember<S> {
		protected final ListAccessor<S> accessor;

		public ListMemberCommon(final ListAccessor<S> accessor) {
			super();
			this.accessor = accessor;
		}

		public ISerializableClass.PrimitiveListMember primitive(IValueProvider<S> presenter, IValueParser<S> parser) {
			return new NonNullablePrimitiveListMember<>(accessor, presenter, parser);
		}
	}

	/**
	 * Variant used when the item type has an implicit type name. Items are written as untyped
	 * children, and on read the name tells the deserializer which type to build.
	 */
	private class ListMemberImplicit<S> extends ListMemberCommon<S> {

		protected final String implicitType;

		public ListMemberImplicit(ListAccessor<S> accessor, final String implicitType) {
			super(accessor);
			this.implicitType = implicitType;
		}

		public void objects(String name) {
			spec.addChild(name, new ObjectListSpec<ListAccessor<S>>(name, accessor) {

				public Object getType() {
					// Reports the implicit type name, a String, rather than a Class.
					return implicitType;
				}

				public IMemberPresenter getPresenter() {
					// Uses the untyped child-list call because the item type is implied by the
					// name.
					return (object, node) -> node.addChildList(name, accessor.get(object));
				}

				public INodeMember getSetter(Object object) throws Exception {
					// A raw list is used because items arrive from the deserializer as plain
					// Objects.
					final List list = new ArrayList<>();
					accessor.set(object, list);
					return new INodeUntypedChildList() {
						public String getImplicitType() {
							return implicitType;
						}

						public void addValue(Object value) {
							list.add(value);
						}
					};
				}
			});
		}

		/**
		 * Delegated form: writing goes through the given presenter via node.using. Reading hands
		 * the supplied deserializer helper to the node along with the implicit type.
		 */
		public void objects(String name, IPresenter presenter, IDeserializerHelper deserializerHelper) {
			spec.addChild(name, new ObjectListSpec<ListAccessor<S>>(name, accessor) {

				public Object getType() {
					// For now, simply indicate a delegation type
					return null;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.using(presenter).addChildList(name, accessor.get(object));
				}

				public INodeMember getSetter(Object object) throws Exception {
					final List list = new ArrayList<>();
					accessor.set(object, list);
					return new INodeDelegateUntypedChildList() {
						public IDeserializerHelper getDeserializerHelper() {
							return deserializerHelper;
						}

						public String getImplicitType() {
							return implicitType;
						}

						public void addValue(Object value) {
							list.add(value);
						}
					};
				}
			});
		}

		/**
		 * Writes the list as a map: keyProvider derives each item's key on output. On input,
		 * entryParser rebuilds a list item from each key and value, and items are appended in the
		 * order entries are read.
		 */
		public void map(String name, IStringProvider<S> keyProvider, IMapEntryParser<S> entryParser) {
			spec.addChild(name, new ObjectMapSpec<ListAccessor<S>>(name, accessor) {
				public Object getType() {
					return implicitType;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addChildMap(name, accessor.get(object), keyProvider);
				}

				public INodeMember getSetter(Object object) throws Exception {
					final List list = new ArrayList<>();
					accessor.set(object, list);
					return new INodeUntypedChildMap() {
						public String getImplicitType() {
							return implicitType;
						}

						public void addEntry(String key, Object value) throws InvalidContentException {
							list.add(entryParser.parse(key, value));
						}
					};
				}
			});
		}

		/**
		 * Delegated map form of the list. The entry handling is the same as the plain map form,
		 * but writing goes through the given presenter and reading uses the given deserializer
		 * helper.
		 */
		public void map(String name, IStringProvider<S> keyProvider, IMapEntryParser<S> entryParser,
				IPresenter presenter, IDeserializerHelper deserializerHelper) {
			spec.addChild(name, new ObjectMapSpec<ListAccessor<S>>(name, accessor) {
				public Object getType() {
					// For now, simply indicate a delegation type
					return null;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.using(presenter).addChildMap(name, accessor.get(object), keyProvider);
				}

				public INodeMember getSetter(Object object) throws Exception {
					final List list = new ArrayList<>();
					accessor.set(object, list);
					return new INodeDelegateUntypedChildMap() {
						public IDeserializerHelper getDeserializerHelper() {
							return deserializerHelper;
						}

						public String getImplicitType() {
							return implicitType;
						}

						public void addEntry(String key, Object value) throws InvalidContentException {
							list.add(entryParser.parse(key, value));
						}
					};
				}
			});
		}

		/**
		 * A null name drops to the explicit variant. Any other name replaces the implicit type
		 * chosen by the provider.
		 */
		public ISerializableClass.ListMember<S> implicitType(String name) {
			return name == null ? new ListMemberExplicit<>(accessor) : new ListMemberImplicit<>(accessor, name);
		}

	}

	/**
	 * Variant used when no implicit type applies: items are written and read through the typed
	 * node calls.
	 */
	private class ListMemberExplicit<S> extends ListMemberCommon<S> {

		public ListMemberExplicit(ListAccessor<S> accessor) {
			super(accessor);
		}

		public void objects(String name) {
			spec.addChild(name, new ObjectListSpec<ListAccessor<S>>(name, accessor) {

				public Object getType() {
					// Reports the item class from the accessor.
					return accessor.itemType();
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addTypedChildList(name, accessor.get(object));
				}

				public INodeMember getSetter(Object object) throws Exception {
					final List list = new ArrayList<>();
					accessor.set(object, list);
					// Each child produced by the reader is appended directly, in reading order.
					return (INodeChildList) list::add;
				}
			});
		}

		public void objects(String name, IPresenter presenter, IDeserializerHelper deserializerHelper) {
			spec.addChild(name, new ObjectListSpec<ListAccessor<S>>(name, accessor) {

				public Object getType() {
					// For now, simply indicate a delegation type
					return null;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.using(presenter).addTypedChildList(name, accessor.get(object));
				}

				public INodeMember getSetter(Object object) throws Exception {
					final List list = new ArrayList<>();
					accessor.set(object, list);
					// Delegated list: the node receives the supplied deserializer helper, and
					// values are appended to the installed list as they arrive.
					return new INodeDelegateChildList() {
						public IDeserializerHelper getDeserializerHelper() {
							return deserializerHelper;
						}

						public void addValue(Object value) {
							list.add(value);
						}
					};
				}
			});
		}

		public void map(String name, IStringProvider<S> keyProvider, IMapEntryParser<S> entryParser) {
			spec.addChild(name, new ObjectMapSpec<ListAccessor<S>>(name, accessor) {
				public Object getType() {
					// For now, simply indicate a generic delegation type
					return null;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addTypedChildMap(name, accessor.get(object), keyProvider);
				}

				public INodeMember getSetter(Object object) throws Exception {
					final List list = new ArrayList<>();
					accessor.set(object, list);
					// Each key and value pair is turned back into one list item by entryParser and
					// appended.
					return (INodeChildMap) (key, value) -> list.add(entryParser.parse(key, value));
				}
			});
		}

		public void map(String name, IStringProvider<S> keyProvider, IMapEntryParser<S> entryParser,
				IPresenter presenter, IDeserializerHelper deserializerHelper) {
			spec.addChild(name, new ObjectMapSpec<ListAccessor<S>>(name, accessor) {
				public Object getType() {
					// For now, simply indicate a delegation type
					return null;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.using(presenter).addTypedChildMap(name, accessor.get(object),
							keyProvider);
				}

				public INodeMember getSetter(Object object) throws Exception {
					final List list = new ArrayList<>();
					accessor.set(object, list);
					// Same entry handling as the plain explicit map, but the node is also given
					// the supplied deserializer helper.
					return new INodeDelegateChildMap() {
						public IDeserializerHelper getDeserializerHelper() {
							return deserializerHelper;
						}

						public void addEntry(String key, Object value) throws InvalidContentException {
							list.add(entryParser.parse(key, value));
						}
					};
				}
			});
		}

		/**
		 * A null name keeps this explicit member. A non-null name switches to the implicit variant
		 * with that name.
		 */
		public ISerializableClass.ListMember<S> implicitType(String name) {
			return name == null ? this : new ListMemberImplicit<>(accessor, name);
		}

	}

	/**
	 * The provider is asked about the item type. A non-null answer selects the implicit variant,
	 * null selects the explicit one.
	 */
	public <S> ISerializableClass.ListMember<S> member(ListAccessor<S> accessor) {
		final String implicitType = implicitTypes.getImplicitType(accessor.itemType());
		return implicitType != null ? new ListMemberImplicit<>(accessor, implicitType)
				: new ListMemberExplicit<>(accessor);
	}

	/**
	 * Base of the maps with string keys and string values. The value provider and parser are held
	 * here, and key conversion is passed to map(...) later.
	 */
	private abstract class PrimitiveMapMemberCommon<K, V> implements ISerializableClass.PrimitiveMapMember<K, V> {
		protected final MapAccessor<K, V> accessor;
		protected IValueProvider<V> valueProvider;
		protected IValueParser<V> valueParser;

		public PrimitiveMapMemberCommon(MapAccessor<K, V> accessor, IValueProvider<V> valueProvider,
				IValueParser<V> valueParser) {
			this.accessor = accessor;
			this.valueProvider = valueProvider;
			this.valueParser = valueParser;
		}
	}

	private class NonNullablePrimitiveMapMember<K, V> extends PrimitiveMapMemberCommon<K, V> {

		public NonNullablePrimitiveMapMember(MapAccessor<K, V> accessor, IValueProvider<V> valueProvider, IValueParser<V> valueParser) {
			super(accessor, valueProvider, valueParser);
		}

		/**
		 * Writing uses keyProvider for keys and valueProvider for values. Reading uses keyParser
		 * and valueParser.
		 */
		public void map(String name, IStringProvider<K> keyProvider, IValueParser<K> keyParser) {
			spec.addChild(name, new AttributeMapSpec<MapAccessor<K, V>>(name, accessor) {
				public Object getType() {
					return String.class;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addAttribute(name, accessor.get(object), keyProvider, valueProvider);
				}

				public INodeMember getSetter(Object object) throws Exception {
					final Map map = new HashMap<>();
					// A HashMap is installed before any entry is read, so a map with no entries
					// still yields an empty map. HashMap does not keep the read order.
					accessor.set(object, map);
					return new INodeMapAttribute() {
						public void addEntry(String key, String value) throws InvalidContentException {
							// A repeated key overwrites the earlier entry: reading "a=1" then
							// "a=2" leaves only a=2.
							map.put(keyParser.parse(key), valueParser.parse(value));
						}
					};
				}
			});
		}

		/**
		 * Returns the nullable twin with the same accessor and value conversions; map(...) must be
		 * called on the returned object.
		 */
		public PrimitiveMapMember<K, V> nullAccepted() {
			return new NullablePrimitiveMapMember<>(accessor, valueProvider, valueParser);
		}
		
	}

	/**
	 * Nullable map member: the map is only created by setNotNull, and setNull stores null instead.
	 */
	private class NullablePrimitiveMapMember<K, V> extends PrimitiveMapMemberCommon<K, V> {

		public NullablePrimitiveMapMember(MapAccessor<K, V> accessor, IValueProvider<V> valueProvider, IValueParser<V> valueParser) {
			super(accessor, valueProvider, valueParser);
		}

		public void map(String name, IStringProvider<K> keyProvider, IValueParser<K> keyParser) {
			spec.addChild(name, new AttributeMapSpec<MapAccessor<K, V>>(name, accessor) {
				public Object getType() {
					return String.class;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addAttribute(name, accessor.get(object), keyProvider, valueProvider);
				}

				public INodeMember getSetter(Object object) throws Exception {
					return new INodeMapNullableAttribute() {

						// Stays unset until setNotNull. addEntry therefore depends on that call
						// having come first.
						private Map map;

						@Override
						public void setNull() throws InvalidContentException {
							try {
								accessor.set(object, null);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						}

						@Override
						public void setNotNull() throws InvalidContentException {
							// Each setNotNull call replaces the object's map with a new empty one.
							this.map = new HashMap<>();
							try {
								accessor.set(object, map);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						}

						@Override
						public void addEntry(String key, String value) throws InvalidContentException {
							// A repeated key keeps the last value, as in the non-nullable form.
							map.put(keyParser.parse(key), valueParser.parse(value));
						}

					};
				}
			});
		}

		/**
		 * Already nullable; returns itself.
		 */
		public PrimitiveMapMember<K, V> nullAccepted() {
			return this;
		}
		
	}

	/**
	 * Shared base of the object-valued map members. It offers the switch to string-valued maps and
	 * the switch between implicit and explicit variants.
	 */
	private abstract class MapMemberCommon<K, V> implements ISerializableClass.MapMember<K, V> {
		protected final MapAccessor<K, V> accessor;

		public MapMemberCommon(final MapAccessor<K, V> accessor) {
			super();
			this.accessor = accessor;
		}

		public PrimitiveMapMember<K, V> primitive(IValueProvider<V> valueProvider, IValueParser<V> valueParser) {
			return new NonNullablePrimitiveMapMember<>(accessor, valueProvider, valueParser);
		}

		public MapMember<K, V> implicitType(String name) {
			return name == null ? new MapMemberExplicit<>(accessor) : new MapMemberImplicit<>(accessor, name);
		}
	}

	/**
	 * Implicit map variant: the values are nested objects of the implicit type, and only the keys
	 * go through a parser.
	 */
	private class MapMemberImplicit<K, V> extends MapMemberCommon<K, V> {

		protected final String implicitType;

		public MapMemberImplicit(MapAccessor<K, V> accessor, String implicitType) {
			super(accessor);
			this.implicitType = implicitType;
		}

		public void map(String name, IStringProvider<K> keyProvider, IValueParser<K> keyParser) {
			spec.addChild(name, new ObjectMapSpec<MapAccessor<K, V>>(name, accessor) {

				public Object getType() {
					return implicitType;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addChildMap(name, accessor.get(object), keyProvider);
				}

				public INodeMember getSetter(Object object) throws Exception {
					final Map map = new HashMap<>();
					accessor.set(object, map);
					return new INodeUntypedChildMap() {
						public String getImplicitType() {
							return implicitType;
						}

						public void addEntry(String key, Object value) throws InvalidContentException {
							// The key is converted with keyParser. The value is stored exactly as
							// the deserializer built it, and a repeated key keeps the last value.
							map.put(keyParser.parse(key), value);
						}
					};
				}
			});
		}

		/**
		 * Delegated form: writing goes through the given presenter, and reading passes the given
		 * deserializer helper along with the implicit type name.
		 */
		public void map(String name, IStringProvider<K> keyProvider, IValueParser<K> keyParser, IPresenter presenter,
				IDeserializerHelper deserializerHelper) {
			spec.addChild(name, new ObjectMapSpec<MapAccessor<K, V>>(name, accessor) {

				public Object getType() {
					return implicitType;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.using(presenter).addChildMap(name, accessor.get(object), keyProvider);
				}

				public INodeMember getSetter(Object object) throws Exception {
					final Map map = new HashMap<>();
					accessor.set(object, map);
					return new INodeDelegateUntypedChildMap() {
						public IDeserializerHelper getDeserializerHelper() {
							return deserializerHelper;
						}

						public String getImplicitType() {
							return implicitType;
						}

						public void addEntry(String key, Object value) throws InvalidContentException {
							map.put(keyParser.parse(key), value);
						}
					};
				}
			});
		}

	}

	/**
	 * Explicit map variant: values are written as typed children, and the reported type is the
	 * accessor's value class.
	 */
	private class MapMemberExplicit<K, V> extends MapMemberCommon<K, V> {

		public MapMemberExplicit(MapAccessor<K, V> accessor) {
			super(accessor);
		}

		public void map(String name, IStringProvider<K> keyProvider, IValueParser<K> keyParser) {
			spec.addChild(name, new ObjectMapSpec<MapAccessor<K, V>>(name, accessor) {

				public Object getType() {
					return accessor.valueType();
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addTypedChildMap(name, accessor.get(object), keyProvider);
				}

				public INodeMember getSetter(Object object) throws Exception {
					final Map map = new HashMap<>();
					accessor.set(object, map);
					// Key parsed, value stored as received. HashMap.put lets a later duplicate key
					// win.
					return (INodeChildMap) (key, value) -> map.put(keyParser.parse(key), value);
				}
			});
		}

		public void map(String name, IStringProvider<K> keyProvider, IValueParser<K> keyParser, IPresenter presenter,
				IDeserializerHelper deserializerHelper) {
			spec.addChild(name, new ObjectMapSpec<MapAccessor<K, V>>(name, accessor) {

				public Object getType() {
					return accessor.valueType();
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.using(presenter).addTypedChildMap(name, accessor.get(object), keyProvider);
				}

				public INodeMember getSetter(Object object) throws Exception {
					final Map map = new HashMap<>();
					accessor.set(object, map);
					// Same map filling as the plain explicit form, with the supplied deserializer
					// helper exposed to the node.
					return new INodeDelegateChildMap() {
						public IDeserializerHelper getDeserializerHelper() {
							return deserializerHelper;
						}

						public void addEntry(String key, Object value) throws InvalidContentException {
							map.put(keyParser.parse(key), value);
						}
					};
				}
			});
		}

	}

	/**
	 * The provider is asked about the map's value type, not the key type, to choose between
	 * implicit and explicit.
	 */
	public <K, V> ISerializableClass.MapMember<K, V> member(MapAccessor<K, V> accessor) {
		final String implicitType = implicitTypes.getImplicitType(accessor.valueType());
		return implicitType != null ? new MapMemberImplicit<>(accessor, implicitType) : new MapMemberExplicit<>(accessor);
	}

	/**
	 * Stores a whole object member as one string attribute, written with valuePresenter and read
	 * back with valueParser.
	 */
	private class PrimitiveObjectMember<T> implements ISerializableClass.PrimitiveMember {
		protected final ObjectAccessor<T> accessor;
		protected final IValueProvider<T> valuePresenter;
		protected final IValueParser<T> valueParser;

		public PrimitiveObjectMember(final ObjectAccessor<T> accessor, final IValueProvider<T> valuePresenter, final IValueParser<T> valueParser) {
			this.accessor = accessor;
			this.valuePresenter = valuePresenter;
			this.valueParser = valueParser;
		}

		public void attribute(String name) {
			spec.addAttribute(name, new AttributeSpec<ObjectAccessor<T>>(name, accessor) {
				public Object getType() {
					return String.class;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> node.addAttribute(name, accessor.get(object), valuePresenter);
				}

				public INodeMember getSetter(Object object) {
					return (INodeAttribute) (value) -> {
						try {
							// Parser and accessor failures are both wrapped into
							// InvalidContentException.
							accessor.set(object, valueParser.parse(value));
						} catch (Exception e) {
							throw new InvalidContentException(e);
						}
					};
				}
			});
		}
	}

	/**
	 * Shared base of the single-object members. primitive switches the member to a one-string
	 * attribute form.
	 */
	private abstract class ObjectMemberCommon<T> implements ISerializableClass.ObjectMember<T> {
		protected final ObjectAccessor<T> accessor;

		public ObjectMemberCommon(final ObjectAccessor<T> accessor) {
			super();
			this.accessor = accessor;
		}

		public ISerializableClass.PrimitiveMember primitive(IValueProvider<T> valuePresenter,
				IValueParser<T> valueParser) {
			return new PrimitiveObjectMember<>(accessor, valuePresenter, valueParser);
		}
	}

	/**
	 * Used when the member's type has an implicit type name. It supports nested children and also
	 * inclusion of the value's content into the parent node.
	 */
	private class ObjectMemberImplicit<T> extends ObjectMemberCommon<T> {

		protected final String implicitType;

		public ObjectMemberImplicit(ObjectAccessor<T> accessor, final String implicitType) {
			super(accessor);
			this.implicitType = implicitType;
		}

		public void object(String name) {
			spec.addChild(name, new ObjectSpec<ObjectAccessor<T>>(name, accessor) {
				public Object getType() {
					return implicitType;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> {
						T value = accessor.get(object);
						// A null member writes no child at all.
						if (value != null)
							node.addChild(name, value);
					};
				}

				// The reader passes the built object to setValue, which stores it through the
				// accessor and wraps any failure.
				public INodeMember getSetter(Object object) {
					return new INodeUntypedChild() {
						public String getImplicitType() {
							return implicitType;
						}

						public void setValue(Object value) throws InvalidContentException {
							try {
								accessor.set(object, value);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						}
					};
				}
			});
		}

		/**
		 * Delegated child: written through the given presenter, and read with the given
		 * deserializer helper and the implicit type.
		 */
		public void object(String name, IPresenter presenter, IDeserializerHelper deserializerHelper) {
			spec.addChild(name, new ObjectSpec<ObjectAccessor<T>>(name, accessor) {
				public Object getType() {
					// For now, simply indicate a delegation type
					return null;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> {
						T value = accessor.get(object);
						if (value != null)
							node.using(presenter).addChild(name, value);
					};
				}

				public INodeMember getSetter(Object object) {
					return new INodeDelegateUntypedChild() {
						public IDeserializerHelper getDeserializerHelper() {
							return deserializerHelper;
						}

						public String getImplicitType() {
							return implicitType;
						}

						public void setValue(Object value) throws InvalidContentException {
							try {
								accessor.set(object, value);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						}
					};
				}
			});
		}

		/**
		 * Registers an include instead of a child: on write, the member value's content goes into
		 * the current node through node.include.
		 */
		public void include() {
			spec.addInclude(new ISerializedIncludeSpec() {
				public String getType() {
					return implicitType;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> {
						T value = accessor.get(object);
						if (value != null)
							node.include(value);
					};
				}

				public IAbstractNodeBuilder createBuilder(IDeserializerHelper currentHelper) {
					// On read, the object is created by name from the implicit type through the
					// helper that is active at that point.
					return currentHelper.createObject(implicitType, null);
				}

				public INodeChild getSetter(Object object) {
					return (value) -> {
						try {
							accessor.set(object, value);
						} catch (Exception e) {
							throw new InvalidContentException(e);
						}
					};
				}
			});
		}

		/**
		 * Delegated include: it is written through the given presenter. On read the object is
		 * built with the supplied helper rather than the current one, though still from the
		 * implicit type name.
		 */
		public void include(IPresenter presenter, IDeserializerHelper deserializerHelper) {
			spec.addInclude(new ISerializedIncludeSpec() {
				public String getType() {
					return null;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> {
						T value = accessor.get(object);
						if (value != null)
							node.using(presenter).include(value);
					};
				}

				public IAbstractNodeBuilder createBuilder(IDeserializerHelper currentHelper) {
					return deserializerHelper.createObject(implicitType, null);
				}

				public INodeChild getSetter(Object object) {
					return (value) -> {
						try {
							accessor.set(object, value);
						} catch (Exception e) {
							throw new InvalidContentException(e);
						}
					};
				}
			});
		}

		/**
		 * A null name falls back to the explicit variant, and a non-null name replaces the current
		 * implicit type.
		 */
		public ISerializableClass.ObjectMember<T> implicitType(String name) {
			return name == null ? new ObjectMemberExplicit<>(accessor) : new ObjectMemberImplicit<>(accessor, name);
		}

	}

	/**
	 * Used when no implicit type is known: the child is written with the typed node calls, and its
	 * class is reported as the type.
	 */
	private class ObjectMemberExplicit<T> extends ObjectMemberCommon<T> {

		public ObjectMemberExplicit(ObjectAccessor<T> accessor) {
			super(accessor);
		}

		public void object(String name) {
			spec.addChild(name, new ObjectSpec<ObjectAccessor<T>>(name, accessor) {
				public Object getType() {
					return accessor.type();
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> {
						T value = accessor.get(object);
						// A null member is skipped, so no child is written for it.
						if (value != null)
							node.addTypedChild(name, value);
					};
				}

				public INodeMember getSetter(Object object) {
					return (INodeChild) (value) -> {
						try {
							accessor.set(object, value);
						} catch (Exception e) {
							throw new InvalidContentException(e);
						}
					};
				}
			});
		}

		public void object(String name, IPresenter presenter, IDeserializerHelper deserializerHelper) {
			spec.addChild(name, new ObjectSpec<ObjectAccessor<T>>(name, accessor) {
				public Object getType() {
					// For now, simply indicate a delegation type
					return null;
				}

				public IMemberPresenter getPresenter() {
					return (object, node) -> {
						T value = accessor.get(object);
						if (value != null)
							node.using(presenter).addTypedChild(name, value);
					};
				}

				public INodeMember getSetter(Object object) {
					// Delegated typed child: the node gets the supplied helper, and the value it
					// builds is stored through the accessor.
					return new INodeDelegateChild() {
						public IDeserializerHelper getDeserializerHelper() {
							return deserializerHelper;
						}

						public void setValue(Object value) throws InvalidContentException {
							try {
								accessor.set(object, value);
							} catch (Exception e) {
								throw new InvalidContentException(e);
							}
						}
					};
				}
			});
		}

		/**
		 * Include needs a type name to create the object on read. Without an implicit type the
		 * registration fails right away, before anything is added to the spec.
		 */
		public void include() {
			throw new IllegalArgumentException("Either the implicit type must be specified, or the member type must be explicitly serializable");
		}

		public void include(IPresenter presenter, IDeserializerHelper deserializerHelper) {
			throw new IllegalArgumentException("Either the implicit type must be specified, or the member type must be explicitly serializable");
		}

		/**
		 * A null name keeps this explicit member, and a non-null name moves to the implicit
		 * variant.
		 */
		public ISerializableClass.ObjectMember<T> implicitType(String name) {
			return name == null ? this : new ObjectMemberImplicit<>(accessor, name);
		}

	}

	/**
	 * The provider is asked about the member's declared type. A non-null type name selects the
	 * implicit variant, and null selects the explicit one.
	 */
	public <T> ISerializableClass.ObjectMember<T> member(ObjectAccessor<T> accessor) {
		final String implicitType = implicitTypes.getImplicitType(accessor.type());
		return implicitType != null ? new ObjectMemberImplicit<>(accessor, implicitType) : new ObjectMemberExplicit<>(accessor);
	}

	/**
	 * Maps a member class to the type name to use for it, or to null when the class has none and
	 * the explicit variants must be used.
	 */
	public static interface IImplicitTypeProvider {
		public String getImplicitType(Class<?> memberClass);
	}

}
