/*
 * Stand-in for the datasets library that the remote datasets client (004_client) plugs into, a
 * library that can't be had: its messages, read from messages.properties beside this class.
 */
package com.hcl.products.onetest.datasets.nls;

import java.util.ResourceBundle;

public class Messages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.hcl.products.onetest.datasets.nls.messages");

	public static String getString(String key) {
		return BUNDLE.getString(key);
	}
}
