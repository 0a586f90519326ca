package com.hcl.test.serialization.spec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a field or method to be serialized as a named attribute (or child) of its
 * object.
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Attribute {
    /**
     * The serialized name of the member. Left empty on a field, the field's name is used; on a
     * method it must be given.
     *
     * @return the attribute name
     */
    String value() default "";
}
