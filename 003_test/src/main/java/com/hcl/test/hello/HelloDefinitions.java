package com.hcl.test.hello;

/**
 * Constants
 */
public final class HelloDefinitions {

	/**
	 * The endpoint path
	 */
	public static final String	HELLO_ENDPOINT	= "/hello";

	/**
	 * The unchanged content that will be return
	 */
	public static final String	HELLO_RESPONSE	= "hello";
}
