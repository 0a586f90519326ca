/*
 * Stand-in for the host's statistics persistence failure, a kind of I/O failure.
 */
package com.ibm.rational.test.lt.execution.stats;

import java.io.IOException;

public class PersistenceException extends IOException {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
