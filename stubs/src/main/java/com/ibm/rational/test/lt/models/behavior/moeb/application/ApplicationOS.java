/*
 * Stand-in for the host's application model: the platform an application runs on.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.application;

public enum ApplicationOS {
	WEBUI, WINDOWS, ANDROID, IOS
}
