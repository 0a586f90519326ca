/*
 * Stand-in for the host's test workspace index: one entry per test file path, where the host
 * records the results of the test's runs.
 */
package com.ibm.rational.test.lt.workspace.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IPath;

public class ITestWorkspaceRoot {

	private final Map<IPath, ITestFile> files = new ConcurrentHashMap<IPath, ITestFile>();

	/** The entry of the test file at the workspace path, or null for a null path. */
	public ITestFile findFile(IPath path) {
		return path == null ? null : files.computeIfAbsent(path, ITestFile::new);
	}
}
