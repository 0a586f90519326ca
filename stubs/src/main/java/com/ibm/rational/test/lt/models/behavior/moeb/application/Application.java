/*
 * Stand-in for the host's application model: an application under test, by uid.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.application;

public class Application {

	private final String uid;
	private final ApplicationOS operatingSystem;

	public Application(String uid, ApplicationOS operatingSystem) {
		this.uid = uid;
		this.operatingSystem = operatingSystem;
	}

	public String getUid() {
		return uid;
	}

	public ApplicationOS getOperatingSystem() {
		return operatingSystem;
	}
}
