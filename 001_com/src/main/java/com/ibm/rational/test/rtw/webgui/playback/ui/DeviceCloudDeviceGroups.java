/*
 * Holds a device group's id and display name, both fixed when the object is built.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui;

/**
 * A device group of a device-cloud account.
 */
public class DeviceCloudDeviceGroups {
	private final Long id;
	private final String displayName;
	/**
	 * The only field that can change; it stays null until setOsType is called.
	 */
	private String osType;

	public DeviceCloudDeviceGroups(Long id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}
}
