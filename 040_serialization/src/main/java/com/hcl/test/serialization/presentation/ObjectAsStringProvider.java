package com.hcl.test.serialization.presentation;

/**
 * Default value provider: presents a value as its {@link Object#toString()}, and a null value as
 * null.
 *
 * @param <T>
 *            the value type
 */
public class ObjectAsStringProvider<T>
    implements
        IStringProvider<T> {

    @Override
    public String getString(T value) {
        return value == null ? null : value.toString();
    }
}
