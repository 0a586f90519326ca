package com.hcl.test.serialization.spec.annotation;

import com.hcl.test.serialization.internal.spec.AnnotationSerializationUtil;
import com.hcl.test.serialization.presentation.IStringProvider;
import com.hcl.test.serialization.spec.IMapEntryParser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares how the keys of a list member represented as a map are presented and parsed.
 * 
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ListKey {
   /**
    * Creates a method presenter for each to convert each map key to a String.
    * 
    * @return
    */
   Class<? extends IStringProvider<?>> presenter() default AnnotationSerializationUtil.NoStringProvider.class;

   /**
    * Creates a parser to parse a map entry into its element type
    * 
    * @return
    */
   Class<? extends IMapEntryParser<?>> parser() default AnnotationSerializationUtil.NoMapEntryParser.class;
}
