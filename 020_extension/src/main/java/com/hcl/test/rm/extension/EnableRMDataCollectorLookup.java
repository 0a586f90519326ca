package com.hcl.test.rm.extension;

import com.hcl.test.rm.extension.datacollector.tools.RMDataCollectorBeanDefinitionRegistrar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Annotation to be used to identify a package for @RMDataCollector annotated classes to be scanned.
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(RMDataCollectorBeanDefinitionRegistrar.class)
public @interface EnableRMDataCollectorLookup {
	
}
