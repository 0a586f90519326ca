package com.hcl.test.nls.support;

import java.util.Locale;

/**
 * Wrapper to validate the ability to use translation and arguments into POJO if we want
 * 
 */
public class NLSTranslatable {

	private String		code;
	private Object[]	args;

	public NLSTranslatable(String code, Object... args) {
		this.code = code;
		this.args = args;
	}


	/**
	 * @param nlsProvider
	 *            The nlsProvider to use to translate the code into message according to the args and the locale
	 * @param locale
	 *            The locale to use
	 * @return The message
	 */
	public String getMessage(INLSProvider nlsProvider, Locale locale) {
		// Without a provider, the raw code is returned and the arguments are ignored.
		return (nlsProvider != null) //
				? nlsProvider.getMessage(code, locale, args) //
				: code;
	}
}
