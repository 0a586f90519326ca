/*
 * Stand-in for the host's data of a running test: its protocols, statistics session file and
 * monitor name.
 */
package com.ibm.rational.test.lt.execution.ui.controllers;

import org.eclipse.core.resources.IFile;

public class ExecutionControllerData {

	public String[] protocols = new String[0];
	public IFile statsSessionFile;
	public String monitorName;
}
