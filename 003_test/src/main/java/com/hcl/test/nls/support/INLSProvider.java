package com.hcl.test.nls.support;

import java.util.Locale;

/**
 * Provides translated messages
 * 
 */
public interface INLSProvider {

	/**
	 * @param code
	 *            The code to translate
	 * @param locale
	 *            The locale to use
	 * @param args
	 *            The potential argument for the translated code
	 * @return The translated code with the given argument and in the given locale
	 */
	String getMessage(String code, Locale locale, Object... args);
}
