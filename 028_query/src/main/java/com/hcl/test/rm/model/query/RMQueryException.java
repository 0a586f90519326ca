package com.hcl.test.rm.model.query;

import com.hcl.test.rm.model.exception.RMException;
import com.hcl.test.rm.model.query.nls.RMQueryNLSMessages;

import java.util.Locale;

/**
 * An exception processing a RM Query
 * 
 */
public class RMQueryException extends RMException {

	private String arg1;
	private String arg2;

	/**
	 * Instantiates a new RM query exception.
	 *
	 * @param rootCause The root cause of the exception
	 * @param arg1      the first argument representing the RM item inside the
	 *                  exception, null if root cause does not relate to an RM item
	 */
	public RMQueryException(QueryRootCause rootCause, String arg1) {
		this(rootCause, arg1, null);
	}

	/**
	 * Instantiates a new RM query exception.
	 *
	 * @param rootCause The root cause of the exception
	 * @param arg1      the first argument representing the RM item inside the
	 *                  exception, null if root cause does not relate to an RM item
	 * @param arg2      the second argument representing the RM item inside the
	 *                  exception, null if root cause does not relate to two RM
	 *                  items
	 */
	public RMQueryException(QueryRootCause rootCause, String arg1, String arg2) {
		super(rootCause, RMQueryNLSMessages.instance);
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public String getLocalizedMessage(Locale locale) {
		// The enum constant name is the message key, so renaming a QueryRootCause constant needs a
		// matching message entry. The cast fails if the root cause is not an enum.
		String code = ((Enum<?>) getRootCause()).name();
		// arg2 is passed only when arg1 is also set; a lone arg2 gives a message with no
		// arguments.
		return arg1 != null
				? arg2 != null ? nlsProvider.getMessage(code, locale, new Object[] { arg1, arg2 }) // Two arguments
				: nlsProvider.getMessage(code, locale, new Object[] { arg1 }) // One argument
				: nlsProvider.getMessage(code, locale, new Object[] {} // No arguments
				);
	}

}
