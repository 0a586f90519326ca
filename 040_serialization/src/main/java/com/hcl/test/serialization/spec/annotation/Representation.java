package com.hcl.test.serialization.spec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Same as {@link SerializableType} but for methods.
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Representation {
    /**
     * value has no default, so every use must name a class. typedRoot below defaults to true.
     */
    Class<?> value();

    boolean typedRoot() default true;

    /**
     * Defines options for the serialization.
     *
     * @return The options for the serialization of the return type
     */
    String[] options() default {};

    String mapQueryParamToOptions() default "";

    String[] allowedQueryOptions() default {};
}
