package com.hcl.test.qs.agents;

/**
 * Thrown when the server answers 401 to an agent request.
 */
public class UnauthorizedException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnauthorizedException(String message) {
		super(message);
	}
}
