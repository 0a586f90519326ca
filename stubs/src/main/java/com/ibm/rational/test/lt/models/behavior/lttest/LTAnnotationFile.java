/*
 * Stand-in for the host's test model: the file holding a test's annotations (page data, images),
 * saved with the test when dirty.
 */
package com.ibm.rational.test.lt.models.behavior.lttest;

public class LTAnnotationFile {

	private boolean dirty;

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
