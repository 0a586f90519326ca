package com.hcl.test.serialization.presentation;

/**
 * The Interface IStringProvider.
 *
 * @param <S>
 *            the value type
 */
public interface IStringProvider<S>
    extends
        IValueProvider<S> {

    /**
     * Gets the string value.
     *
     * @param value
     *            the value to serialize
     * @return the string value
     */
    String getString(S value);

    /**
     * The value type is always String, whatever S is, because presentation goes through getString.
     */
    @Override
    default Class<?> getValueType() {
        return String.class;
    }

    @Override
    default void present(
                         S value,
                         IPresentationAttribute attribute)
        throws PresentationException {
        // Selects the String overload, so a null returned by getString is passed on as null.
        attribute.setValue(getString(value));
    }
}
