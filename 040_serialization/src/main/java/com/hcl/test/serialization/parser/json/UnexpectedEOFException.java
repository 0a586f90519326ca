/*
 * Parse error reporting that input ended early, with the offset kept both in the message and in
 * ParseException's error offset.
 */
package com.hcl.test.serialization.parser.json;

import java.text.ParseException;

public class UnexpectedEOFException extends ParseException {
	private static final long serialVersionUID = 9125156354309768034L;

	public UnexpectedEOFException(int errorOffset) {
		super("Unexpected end of file at offset " + errorOffset, errorOffset);
	}
}
