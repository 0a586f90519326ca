/*
 * Stand-in for the host's statistics persistence failure.
 */
package com.ibm.rational.test.lt.execution.stats;

public class PersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
