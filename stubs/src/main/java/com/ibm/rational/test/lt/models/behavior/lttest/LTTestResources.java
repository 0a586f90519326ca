/*
 * Stand-in for the host's test model: the files that go with a test.
 */
package com.ibm.rational.test.lt.models.behavior.lttest;

public class LTTestResources {

	private final LTAnnotationFile annotationFile = new LTAnnotationFile();

	public LTAnnotationFile getAnnotationFile() {
		return annotationFile;
	}
}
