/*
 * Checked exception a report's prepublish throws to cancel the upload.
 */
package com.hcl.test.qs.resultsregistry;

public class PublishCanceledException extends Exception {
	private static final long serialVersionUID = -2015651248499425710L;

}
