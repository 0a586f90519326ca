package com.ibm.rational.test.rtw.webgui.playback.ui;

/**
 * A project of a device-cloud account, with the OS type of its devices.
 */
public class DeviceCloudProject {
	private final long id;
	private final String name;
	private final String osType;

	public DeviceCloudProject(long id, String name, String osType) {
		this.id = id;
		this.name = name;
		this.osType = osType;
	}

	public String getName() {
		return name;
	}

	public String getOsType() {
		return osType;
	}
}
