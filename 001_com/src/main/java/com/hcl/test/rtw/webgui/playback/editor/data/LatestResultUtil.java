package com.hcl.test.rtw.webgui.playback.editor.data;

import com.ibm.rational.test.lt.workspace.model.ITestFile;

import org.eclipse.core.resources.IFile;

/**
 * Finds the latest run result of a test in the test workspace index.
 */
public class LatestResultUtil {

	/**
	 * The statistics session file of a test's latest run and the file that owned the run. Both are
	 * null when the test has no result.
	 */
	public static class LatestResult {
		public IFile statFile;
		public IFile ownerFile;
	}

	/**
	 * The result whose statistics file was written last. A null test file gives an empty result.
	 */
	public static LatestResult getLatestStatResult(ITestFile testFile) {
		LatestResult latest = new LatestResult();
		if (testFile == null) {
			return latest;
		}
		for (ITestFile.Result result : testFile.getResults()) {
			if (result.statFile != null && result.statFile.exists() && (latest.statFile == null
					|| result.statFile.getLocalTimeStamp() >= latest.statFile.getLocalTimeStamp())) {
				latest.statFile = result.statFile;
				latest.ownerFile = result.ownerFile;
			}
		}
		return latest;
	}
}
