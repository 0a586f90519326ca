/*
 * Stand-in for the host workbench's statistics store failure.
 */
package com.ibm.rational.test.lt.execution.stats;

import java.io.IOException;

public class PersistenceException extends IOException {
	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(Throwable cause) {
		super(cause);
	}
}
