package com.hcl.test.nls.support.annotations;

import com.hcl.test.nls.support.INLSProvider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the {@link INLSProvider} implementation, to be added on the class where translations are needed
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface NLSSupportClass {

	/**
	 * Declare the implementation class that will be used to get translations
	 * 
	 * @return The class that will be used to get translations
	 */
	Class<? extends INLSProvider> nlsProviderImpl();
}
