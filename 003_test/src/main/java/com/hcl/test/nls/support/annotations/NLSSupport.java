package com.hcl.test.nls.support.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Will generate an implementation of INLSProvider reading its translations from a properties file
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface NLSSupport {

	/**
	 * @return The class that will be used as model to reach the package of the generated implementation. Default is none,
	 *         meaning no package
	 */
	Class<?> packageNameFromClass() default Object.class;

	/**
	 * @return The base name of the properties file, looked up in the package of the generated implementation
	 */
	String baseName();
}
