package com.hcl.test.serialization.spec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Deserializer Annotation.
 *
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Deserializer {
    /**
     * Marker type used only as the default of value(), because an annotation member cannot default
     * to null. It means no explicit hierarchy was given.
     */
    interface DefaultSerializationSpec {
    }

    /**
     * Defines an argument hierarchy for the deserialization.
     *
     * @return The super type for argument deserialization
     */
    Class<?> value() default DefaultSerializationSpec.class;

    /**
     * Defines argument options for the deserialization.
     *
     * @return The options for argument deserialization
     */
    String[] options() default {};
}
