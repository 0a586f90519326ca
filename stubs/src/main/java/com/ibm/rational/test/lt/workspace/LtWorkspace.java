/*
 * Stand-in for the host's test workspace index.
 */
package com.ibm.rational.test.lt.workspace;

import com.ibm.rational.test.lt.workspace.model.ITestWorkspaceRoot;

public class LtWorkspace {

	public static final LtWorkspace INSTANCE = new LtWorkspace();

	private final ITestWorkspaceRoot root = new ITestWorkspaceRoot();

	public ITestWorkspaceRoot getRoot() {
		return root;
	}
}
