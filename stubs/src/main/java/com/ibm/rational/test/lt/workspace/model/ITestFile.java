/*
 * Stand-in for the host's test workspace index: a test file and the results of its runs, each a
 * statistics session file and the file that owned the run (the test itself, or the schedule or
 * scenario that ran it).
 */
package com.ibm.rational.test.lt.workspace.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class ITestFile {

	public static class Result {
		public final IFile statFile;
		public final IFile ownerFile;

		public Result(IFile statFile, IFile ownerFile) {
			this.statFile = statFile;
			this.ownerFile = ownerFile;
		}
	}

	private final IPath path;
	private final List<Result> results = new CopyOnWriteArrayList<Result>();

	public ITestFile(IPath path) {
		this.path = path;
	}

	public IPath getFullPath() {
		return path;
	}

	public List<Result> getResults() {
		return results;
	}
}
