package com.ibm.rational.test.lt.provider.datatransform.adapters;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME_TRANS = "DataTransformAdaptersTranslatable"; //$NON-NLS-1$

	private Messages() {
		// Do not instantiate
	}

	/**
	 * Returns a string as specified by key with %x strings replaced by parameters[x]
	 *
	 * @param String key
	 * @param String[] parameters
	 * @return String string
	 */
	@SuppressWarnings("nls")
	public static String getString(String key, String[] parameters) {
		String str;
		// A missing key yields "!key!" instead of an exception.
		try {
			str = getTranslatableBundle().getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}

		if (parameters == null) {
			return str;
		}

		// %1 takes parameters[0], %2 parameters[1] and so on. Only the first occurrence of each is
		// replaced, in order, so text inserted earlier is searched too. Example: "Saved %1 of %2"
		// with {"3", "5"} gives "Saved 3 of 5".
		for (int cntr = 0; cntr < parameters.length; cntr++) {
			int varLocation = cntr + 1;
			int location = str.indexOf("%" + varLocation); // $NON-NLS-1$
			if (location < 0) {
				continue;
			}
			StringBuffer sb = new StringBuffer(str);
			sb.replace(location, location + String.valueOf("%" + varLocation).length(), parameters[cntr]); // $NON-NLS-1$
			str = sb.toString();
		}
		return str;
	}

	static ResourceBundle getTranslatableBundle() {
		return ResourceBundle.getBundle(BUNDLE_NAME_TRANS);
	}
}
