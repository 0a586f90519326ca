/*
 * Parse error for a token that does not fit at its position; it puts the token and the offset in
 * the message and keeps the token for getToken.
 */
package com.hcl.test.serialization.parser.json;

import java.text.ParseException;

public class UnexpectedTokenException extends ParseException {
	private static final long serialVersionUID = -6472638394289257224L;
	private final String token;
	
	public UnexpectedTokenException(int errorOffset, String token) {
		super("Unexpected token " + token + " at offset " + errorOffset, errorOffset);
		this.token = token;
	}
	
	public String getToken() {
		return token;
	}
}
