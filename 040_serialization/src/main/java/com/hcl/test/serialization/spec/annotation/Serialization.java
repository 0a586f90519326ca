package com.hcl.test.serialization.spec.annotation;

import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil;
import com.hcl.test.serialization.presentation.IPresenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Custom marshaller/unmarshaller.
 *
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Serialization {
    /**
     * The presenter for this field.
     *
     * @return the field presenter
     */
    Class<? extends IPresenter> presenter() default AnnotationSerializationUtil.NoPresenter.class;

    /**
     * The builder for this field.
     *
     * @return the field builder
     */
    Class<? extends IBuilder> builder() default AnnotationSerializationUtil.NoBuilder.class;
}
