/*
 * Stand-in for the host's selenium utilities: the device-cloud calls RestUtils knows, each with
 * its path below the cloud's host. {osType} and {securityToken} are taken from the call's inputs.
 */
package com.ibm.rational.test.rtw.webgui.selenium.utils;

public enum URLPurpose {
	VALIDATEBITBARCREDENTIAL("/api/me"), //$NON-NLS-1$
	GETBITBARPROJECTS("/api/me/projects"), //$NON-NLS-1$
	GETBITBARDEVICEGROUPS("/api/me/device-groups"), //$NON-NLS-1$
	GETBITBARDEVICES("/api/devices"), //$NON-NLS-1$
	VALIDATEPCLOUDYCREDENTIAL("/api/access"), //$NON-NLS-1$
	GETPERFECTODEVICES("/services/handsets?operation=list"); //$NON-NLS-1$

	private final String path;

	URLPurpose(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
