package com.hcl.test.serialization.spec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines the serialization behaviour in case a field value is NULL.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface IfNull {
    /**
     * Control behaviour to handle NULL values.
     */
    enum SerializeIfNull {
        /**
         * Serialize the NULL value as explicit value.
         */
        SERIALIZE,
        /**
         * Skip the field on serialization when the value is NULL.
         */
        SKIP
    }

    /**
     * Control the behaviour in case the field value is NULL.
     *
     * @return the required behaviour
     */
    SerializeIfNull value();
}
