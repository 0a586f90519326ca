/*
 * Runtime exception whose message is looked up through an NLS provider, with the name of its enum
 * root cause as the key. When a wrapped cause exists, that cause's message is passed as the single
 * argument.
 */
package com.hcl.test.rm.model.exception;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.hcl.test.nls.support.INLSProvider;

import java.util.Locale;

public class RMException extends RuntimeException {
	@JsonIgnore
	private RootCause rootCause;
	@JsonIgnore
	protected INLSProvider nlsProvider;

	public RMException(RootCause rootCause, INLSProvider nlsProvider) {
		super();
		this.rootCause = rootCause;
		this.nlsProvider = nlsProvider;
	}

	public RMException(RootCause rootCause, INLSProvider nlsProvider, Throwable cause) {
		super(cause);
		this.rootCause = rootCause;
		this.nlsProvider = nlsProvider;
	}

	public RootCause getRootCause() {
		return rootCause;
	}

	@Override
	public String getMessage() {
		// Always English here, while getLocalizedMessage() without an argument uses the JVM
		// default locale.
		return this.getLocalizedMessage(Locale.ENGLISH);
	}

	@Override
	public String getLocalizedMessage() {
		return this.getLocalizedMessage(Locale.getDefault());
	}

	public String getLocalizedMessage(Locale locale) {
		// root causes are enum constants; their name is the message key
		String englishmessageKey = ((Enum<?>) this.rootCause).name();
		if (getCause() != null) {
			return nlsProvider.getMessage(englishmessageKey, locale, new Object[] { getCause().getMessage() });
		}
		return nlsProvider.getMessage(englishmessageKey, locale, new Object[0]);
	}

	public interface RootCause {

	}
}
