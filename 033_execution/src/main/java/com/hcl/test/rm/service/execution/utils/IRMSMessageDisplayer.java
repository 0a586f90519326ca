package com.hcl.test.rm.service.execution.utils;

/**
 * Interface for displaying message to the user,
 */
public interface IRMSMessageDisplayer {

	/**
	 * Show a message to the user
	 * 
	 * @param isError
	 * @param message
	 */
	void displayMessage(boolean isError, String message);

}
