package com.hcl.test.serialization.spec.annotation;

import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to only use this method in the presentation.
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Presenter {
    /**
     * The type field value to be used if the type is not already serialied in the type field.
     *
     * @return the type field entry
     */
    String value() default "";

    /**
     * The scope of the class to use for instance creation on deseriaization.
     * <ul>
     * <li>If {@link SerializationScope#SAME_CLASS} [default for non-interface types], then the deserialization will create
     * instances using the same class.</li>
     * <li>If {@link SerializationScope#INSTANCES} [default for interface types], then in case of interface type fields the
     * default implementation has to be defined on static fields.</li>
     * </ul>
     *
     * @return the scope to be used for deserialization instance creation
     */
    SerializationScope scope() default SerializationScope.DEFAULT;

    /**
     * In case the scope is {@link SerializationScope#INSTANCES} then this value defines the type that should be used for
     * deserialization in case the serialized type fingerprint does not match the annotated field type.
     * <p>
     * This value ignored if scope is not relevant (i.e. {@link SerializationScope#SAME_CLASS})
     *
     * @return the class to be used for serialization if the serialized type fingerprint does not provide evidence about the
     * target type.
     */
    Class<?> target() default AnnotationSerializationUtil.SameClass.class;
}
