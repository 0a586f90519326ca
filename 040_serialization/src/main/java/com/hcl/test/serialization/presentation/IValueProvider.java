package com.hcl.test.serialization.presentation;

/**
 * The Interface IValueProvider.
 *
 * @param <V>
 *            the value type
 */
public interface IValueProvider<V>
    extends
        ILocalValuePresenter<V> {

    /**
     * Gets the value type.
     *
     * @return the value type
     */
    Class<?> getValueType();

    /**
     * The Interface IBooleanProvider.
     *
     * @param <S>
     *            the value inner type
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface IBooleanProvider<S>
        extends
            IValueProvider<S> {

        /**
         * Gets the boolean value.
         *
         * @param value
         *            the value to serialize
         * @return the boolean value
         */
        boolean getBoolean(S value);

        /**
         * The primitive class, not Boolean.class, marks a provider that cannot yield null.
         */
        @Override
        default Class<?> getValueType() {
            return boolean.class;
        }

        @Override
        default void present(
                             S value,
                             IPresentationAttribute attribute)
            throws PresentationException {
            // A primitive boolean selects the primitive setValue overload.
            attribute.setValue(getBoolean(value));
        }
    }

    /**
     * The Interface IIntegerProvider.
     *
     * @param <S>
     *            the value inner type
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface IIntegerProvider<S>
        extends
            IValueProvider<S> {

        /**
         * Gets the int value.
         *
         * @param value
         *            the value to serialize
         * @return the int value
         */
        int getInt(S value);

        @Override
        default Class<?> getValueType() {
            // The primitive class, not Integer.class, marks a provider that cannot yield null.
            return int.class;
        }

        @Override
        default void present(
                             S value,
                             IPresentationAttribute attribute)
            throws PresentationException {
            // An int return selects setValue(int), the most specific overload, rather than the
            // widened long, float or double ones.
            attribute.setValue(getInt(value));
        }
    }

    /**
     * The Interface ILongProvider.
     *
     * @param <S>
     *            the value inner type
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface ILongProvider<S>
        extends
            IValueProvider<S> {

        /**
         * Gets the long value.
         *
         * @param value
         *            the value to serialize
         * @return the long value
         */
        long getLong(S value);

        @Override
        default Class<?> getValueType() {
            // The primitive class, not Long.class, marks a provider that cannot yield null.
            return long.class;
        }

        @Override
        default void present(
                             S value,
                             IPresentationAttribute attribute)
            throws PresentationException {
            // A long return selects setValue(long), ahead of the widened float and double
            // overloads.
            attribute.setValue(getLong(value));
        }
    }

    /**
     * The Interface IFloatProvider.
     *
     * @param <S>
     *            the value inner type
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface IFloatProvider<S>
        extends
            IValueProvider<S> {

        /**
         * Gets the float value.
         *
         * @param value
         *            the value to serialize
         * @return the float value
         */
        float getFloat(S value);

        @Override
        default Class<?> getValueType() {
            // The primitive class, not Float.class, marks a provider that cannot yield null.
            return float.class;
        }

        @Override
        default void present(
                             S value,
                             IPresentationAttribute attribute)
            throws PresentationException {
            // A float return selects setValue(float), ahead of the widened double overload.
            attribute.setValue(getFloat(value));
        }
    }

    /**
     * The Interface IDoubleProvider.
     *
     * @param <S>
     *            the value inner type
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface IDoubleProvider<S>
        extends
            IValueProvider<S> {

        /**
         * Gets the double value.
         *
         * @param value
         *            the value to serialize
         * @return the double value
         */
        double getDouble(S value);

        @Override
        default Class<?> getValueType() {
            // The primitive class, not Double.class, marks a provider that cannot yield null.
            return double.class;
        }

        @Override
        default void present(
                             S value,
                             IPresentationAttribute attribute)
            throws PresentationException {
            // A double return can only match setValue(double).
            attribute.setValue(getDouble(value));
        }
    }

    /**
     * The Interface IBooleanWrapperProvider.
     *
     * @param <S>
     *            the value inner type
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface IBooleanWrapperProvider<S>
        extends
            IValueProvider<S> {

        /**
         * Gets the boolean wrapper value.
         *
         * @param value
         *            the value to serialize
         * @return the boolean wrapper value
         */
        Boolean getBoolean(S value);

        @Override
        default Class<?> getValueType() {
            // The wrapper class tells callers that this provider may yield null.
            return Boolean.class;
        }

        @Override
        default void present(
                             S value,
                             IPresentationAttribute attribute)
            throws PresentationException {
            // The static Boolean type selects setValue(Boolean) without unboxing, so a null result
            // is passed on and does not throw here.
            attribute.setValue(getBoolean(value));
        }
    }

    /**
     * The Interface IIntegerWrapperProvider.
     *
     * @param <S>
     *            the value inner type
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface IIntegerWrapperProvider<S>
        extends
            IValueProvider<S> {

        /**
         * Gets the integer wrapper value.
         *
         * @param value
         *            the value to serialize
         * @return the integer wrapper value
         */
        Integer getInteger(S value);

        @Override
        default Class<?> getValueType() {
            // The wrapper class tells callers that this provider may yield null.
            return Integer.class;
        }

        @Override
        default void present(
                             S value,
                             IPresentationAttribute attribute)
            throws PresentationException {
            // The static Integer type selects setValue(Integer) without unboxing, so a null result
            // is passed on.
            attribute.setValue(getInteger(value));
        }
    }

    /**
     * The Interface ILongWrapperProvider.
     *
     * @param <S>
     *            the value inner type
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface ILongWrapperProvider<S>
        extends
            IValueProvider<S> {

        /**
         * Gets the long wrapper value.
         *
         * @param value
         *            the value to serialize
         * @return the long wrapper value
         */
        Long getLong(S value);

        @Override
        default Class<?> getValueType() {
            // The wrapper class tells callers that this provider may yield null.
            return Long.class;
        }

        @Override
        default void present(
                             S value,
                             IPresentationAttribute attribute)
            throws PresentationException {
            // The static Long type selects setValue(Long) without unboxing, so a null result is
            // passed on.
            attribute.setValue(getLong(value));
        }
    }

    /**
     * The Interface IFloatWrapperProvider.
     *
     * @param <S>
     *            the value inner type
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface IFloatWrapperProvider<S>
        extends
            IValueProvider<S> {

        /**
         * Gets the float wrapper value.
         *
         * @param value
         *            the value to serialize
         * @return the float wrapper value
         */
        Float getFloat(S value);

        @Override
        default Class<?> getValueType() {
            // The wrapper class tells callers that this provider may yield null.
            return Float.class;
        }

        @Override
        default void present(
                             S value,
                             IPresentationAttribute attribute)
            throws PresentationException {
            // The static Float type selects setValue(Float) without unboxing, so a null result is
            // passed on.
            attribute.setValue(getFloat(value));
        }
    }

    /**
     * The Interface IDoubleWrapperProvider.
     *
     * @param <S>
     *            the value inner type
     */
    @SuppressWarnings("squid:MaximumInheritanceDepth")
    interface IDoubleWrapperProvider<S>
        extends
            IValueProvider<S> {

        /**
         * Gets the double wrapper value.
         *
         * @param value
         *            the value to serialize
         * @return the double wrapper value
         */
        Double getDouble(S value);

        @Override
        default Class<?> getValueType() {
            // The wrapper class tells callers that this provider may yield null.
            return Double.class;
        }

        @Override
        default void present(
                             S value,
                             IPresentationAttribute attribute)
            throws PresentationException {
            // The static Double type selects setValue(Double) without unboxing, so a null result
            // is passed on.
            attribute.setValue(getDouble(value));
        }
    }
}
