package com.hcl.test.rm.extension;

import com.hcl.test.rm.extension.source.IRMSource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation has to be put on RMSourceParameters bean to define it as a RM data collector.
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RMDataCollector {
	
	/**
	 * The id of the data collector to be used .
	 * @return
	 */
	public String dataCollectorId();
	
	/**
	 * These six values are copied onto the bean definition by the registrar. The title, plural and
	 * command values are later translated with the NLS provider of the annotated class.
	 */
	public String titleL10N();
	public String titlePluralL10N();
	public String addCommandL10N();
	public String addAnotherCommandL10N();
	public String creationTitleL10N();
	public String editionTitleL10N();
	
	public Class<? extends IRMSource> sourceImpl();
	
	/**
	 * A regular expression to check if the current data collector is available on the running host operating system.
	 * If not provided, the data collector is available for all operating systems.
	 * @return
	 */
	public String availableOnOS() default "";
	
	public boolean threadConstrained() default false;
}
