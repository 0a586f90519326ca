/*
 * Stand-in for the host's status levels.
 */
package com.ibm.rational.test.lt.core.moeb.model.transfer.status;

public enum StatusLevel {
	Ok, Warning, Error
}
