package com.hcl.test.serialization.internal.spec;

/**
 * This is an artifact of Java erasure
 * {@link ContentSpecBuilders.ListMemberImpl} and {@link ContentSpecBuilders.MapMemberImpl}
 * cannot know the generic arguments of the
 * {@link Accessors.ListAccessor} or
 * {@link Accessors.MapAccessor} they're working with
 *
 * This means that when the specification runs at runtime, it doesn't know the value
 * type of collections/maps
 *
 * But we need to know this, particularly if the value/item is marked as an implicit
 * type. This allows simple dependency injection to help in this case
 */
public interface IImplicitTypeProvider
{
	/**
	 * Returns the implicit type name for type, or null. The builders treat null as no implicit
	 * type and fall back to explicit specs.
	 */
	String getImplicitType(Class<?> type);
}
