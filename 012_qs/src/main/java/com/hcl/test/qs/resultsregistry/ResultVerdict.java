/*
 * Overall verdict of a test run: pass, fail, inconclusive or error.
 */
package com.hcl.test.qs.resultsregistry;

public enum ResultVerdict {
	PASS, FAIL, INCONCLUSIVE, ERROR;
}
