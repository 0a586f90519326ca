/*
 * Stand-in for the host workbench's publishing of results after a command-line run: the results
 * server execution URL given on the command line, null when none was given.
 */
package com.ibm.rational.test.lt.execution.ui.controllers;

public class PostRunPublishListener {
	public static String CMDLINE_UR_AUTO_PUBLISH;

	public static boolean isCLIAutoPublishEnabled() {
		return CMDLINE_UR_AUTO_PUBLISH != null;
	}
}
