package com.hcl.test.serialization.spec.annotation;

import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Provides user-defined details on how to manage this type.
 *
 * <ul>
 * <li>Typefield:
 * <ul>
 * <li>When this annotation is applied to a method or object, it defines the typefield value for this object in the
 * hierarchy structure.</li>
 * </ul>
 * </li>
 * <li>Scope and Instantiation
 * <ul>
 * <li>When this annotation is applied to a method then it defines the scope for this class.</li>
 * <li>When this annotation is applied to a type, then it defines the actual instantiation class.</li>
 * </ul>
 * </li>
 * </ul>
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializableType {
    /**
     * The type field value to be used if the type is not already serialized in the type field.
     *
     * @return the type field entry
     */
    String value() default "";

    /**
     * The scope of the class to use for instance creation on deserialization.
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
     * When applied to an interface ...
     * <p>
     * In case the scope is {@link SerializationScope#INSTANCES} then this value defines the type that should be used for
     * deserialization in case the serialized type fingerprint does not match the annotated field type.
     * <p>
     * This value ignored if scope is not relevant (i.e. {@link SerializationScope#SAME_CLASS})
     *
     * @return the class to be used for serialization if the serialized type fingerprint does not provide evidence about the
     * target type.
     */
    Class<?> newInstance() default AnnotationSerializationUtil.SameClass.class;

    /**
     * When applied to a type ...
     * <p>
     * If set to a type than it will map the input type to another class name in the type fingerprint. If not null then the
     * scope of the deserialization cannot be {@link SerializationScope#INSTANCES} (i.e. it will be set to
     * {@link SerializationScope#SAME_CLASS}.
     *
     * @return The mapping class to be used for deserialization
     */
    Class<?> target() default AnnotationSerializationUtil.SameClass.class;
}
