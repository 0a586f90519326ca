/*
 * Fluent entry point for selecting the one member that forms a piece of serialized content. Each
 * selector creates a member builder through ContentSpecBuilders, records it as the current builder
 * and returns it so the caller can keep configuring it. getContent later asks that last builder
 * for its content. A second selector call replaces the first, so only the final selection counts.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.presentation.IValueProvider;
import com.hcl.test.serialization.spec.IValueParser;

public class BaseContentSpecBuilder {

	/**
	 * Created with the implicit type provider. Only the wrap methods go through it, while the
	 * primitive, wrapper and enum selectors use static factories that never see implicit types.
	 */
	private final ContentSpecBuilders builders;

	/**
	 * Stays null until a selector is called, so getContent must follow at least one selector call.
	 */
	private ContentSpecBuilders.IContentSpecBuilder builder;

	public BaseContentSpecBuilder(IImplicitTypeProvider implicitTypes) {
		builders = new ContentSpecBuilders(implicitTypes);
	}

	public ISerializedContentSpec getContent() {
		return builder.getContent();
	}

	/**
	 * Generic in the builder type, so each selector returns its concrete builder class rather than
	 * the interface while still recording it.
	 */
	private <T extends ContentSpecBuilders.IContentSpecBuilder> T setBuilder(T builder) {
		this.builder = builder;
		return builder;
	}

	/**
	 * Number and boolean primitive accessors yield PrimitiveMemberImpl, while the string,
	 * boxed-wrapper and enum selectors below yield the Nullable variant.
	 */
	public ContentSpecBuilders.PrimitiveMemberImpl primitive(Accessors.BooleanAccessor attribute) {
		return setBuilder(ContentSpecBuilders.primitive(attribute));
	}

	public ContentSpecBuilders.PrimitiveMemberImpl primitive(Accessors.IntAccessor attribute) {
		return setBuilder(ContentSpecBuilders.primitive(attribute));
	}

	public ContentSpecBuilders.PrimitiveMemberImpl primitive(Accessors.LongAccessor attribute) {
		return setBuilder(ContentSpecBuilders.primitive(attribute));
	}

	public ContentSpecBuilders.PrimitiveMemberImpl primitive(Accessors.FloatAccessor attribute) {
		return setBuilder(ContentSpecBuilders.primitive(attribute));
	}

	public ContentSpecBuilders.PrimitiveMemberImpl primitive(Accessors.DoubleAccessor attribute) {
		return setBuilder(ContentSpecBuilders.primitive(attribute));
	}

	public ContentSpecBuilders.PrimitiveNullableMemberImpl primitive(Accessors.StringAccessor attribute) {
		return setBuilder(ContentSpecBuilders.primitive(attribute));
	}

	public ContentSpecBuilders.PrimitiveNullableMemberImpl booleanWrapper(
			Accessors.ObjectAccessor<Boolean> attribute) {
		return setBuilder(ContentSpecBuilders.booleanWrapper(attribute));
	}

	public <T> ContentSpecBuilders.PrimitiveNullableMemberImpl intWrapper(
			Accessors.ObjectAccessor<Integer> attribute) {
		return setBuilder(ContentSpecBuilders.intWrapper(attribute));
	}

	public <T> ContentSpecBuilders.PrimitiveNullableMemberImpl longWrapper(
			Accessors.ObjectAccessor<Long> attribute) {
		return setBuilder(ContentSpecBuilders.longWrapper(attribute));
	}

	public <T> ContentSpecBuilders.PrimitiveNullableMemberImpl floatWrapper(
			Accessors.ObjectAccessor<Float> attribute) {
		return setBuilder(ContentSpecBuilders.floatWrapper(attribute));
	}

	public <T> ContentSpecBuilders.PrimitiveNullableMemberImpl doubleWrapper(
			Accessors.ObjectAccessor<Double> attribute) {
		return setBuilder(ContentSpecBuilders.doubleWrapper(attribute));
	}

	public <E extends Enum<E>> ContentSpecBuilders.PrimitiveNullableMemberImpl primitive(
			Accessors.EnumAccessor<E> attribute) {
		return setBuilder(ContentSpecBuilders.primitive(attribute));
	}

	public ContentSpecBuilders.StringListMemberImpl primitive(Accessors.ListAccessor<String> attribute) {
		return setBuilder(ContentSpecBuilders.primitive(attribute));
	}

	public <E extends Enum<E>> ContentSpecBuilders.PrimitiveListMemberImpl<E> enumList(
			Accessors.ListAccessor<E> attribute) {
		return setBuilder(ContentSpecBuilders.enumList(attribute));
	}

	/**
	 * Lists of element types other than strings and enums need an explicit value provider and
	 * parser, which are handed to the static factory.
	 */
	public <T> ContentSpecBuilders.PrimitiveListMemberImpl<T> primitive(Accessors.ListAccessor<T> attribute,
			IValueProvider<T> valueProvider, IValueParser<T> valueParser) {
		return setBuilder(ContentSpecBuilders.primitive(attribute, valueProvider, valueParser));
	}

	/**
	 * First of three wrap overloads, for list, map and single-object accessors. None of them takes
	 * a provider or parser.
	 */
	public <T> ContentSpecBuilders.ListMemberImpl<T> wrap(Accessors.ListAccessor<T> attribute) {
		return setBuilder(builders.wrap(attribute));
	}

	public <K, V> ContentSpecBuilders.PrimitiveMapMemberImpl<K, V> primitive(Accessors.MapAccessor<K, V> attribute,
			IValueProvider<V> valueProvider, IValueParser<V> valueParser) {
		return setBuilder(ContentSpecBuilders.primitive(attribute, valueProvider, valueParser));
	}

	public <K, V> ContentSpecBuilders.MapMemberImpl<K, V> wrap(Accessors.MapAccessor<K, V> attribute) {
		return setBuilder(builders.wrap(attribute));
	}

	public <T> ContentSpecBuilders.ObjectMemberImpl<T> wrap(Accessors.ObjectAccessor<T> attribute) {
		return setBuilder(builders.wrap(attribute));
	}

}
