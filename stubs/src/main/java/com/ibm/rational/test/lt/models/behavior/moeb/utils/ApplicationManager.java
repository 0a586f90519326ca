/*
 * Stand-in for the host's application manager: the applications the host knows, by uid.
 */
package com.ibm.rational.test.lt.models.behavior.moeb.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.rational.test.lt.models.behavior.moeb.application.Application;

public class ApplicationManager {

	private static final Map<String, Application> APPLICATIONS = new ConcurrentHashMap<String, Application>();

	public static void addApplication(Application application) {
		APPLICATIONS.put(application.getUid(), application);
	}

	public static Application getApplication(String uid) {
		return uid == null ? null : APPLICATIONS.get(uid);
	}
}
