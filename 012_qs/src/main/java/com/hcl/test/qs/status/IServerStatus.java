package com.hcl.test.qs.status;

/**
 * Read-only result of a server check, queried after the check has run. A null error means no
 * failure was recorded.
 */
public interface IServerStatus {
	
	
	/**
	 * Checks if the status is ok
	 * 
	 * @return <code>true</code> if the service is not in an error state,
	 *         <code>false</code> if an error was detected.
	 */
	boolean isOK();
	
	/**
	 * Checks if the error state can be fixed by the user
	 * 
	 * @return <code>true</code> if the error state can be remedied by the user
	 *         <code>false</code> if the error state cannot be remedied by the user
	 */
	boolean isRemediable();

	/**
	 * Get the current error message (if isOK() returns <code>false</code>)
	 * 
	 * @return the current error message, or <code>null</code> if not in an
	 *         error state
	 */
	String getError();

}
