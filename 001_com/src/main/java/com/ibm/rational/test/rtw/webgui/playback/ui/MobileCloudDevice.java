/*
 * Immutable record of one cloud-listed device: the constructor keeps each string as given, nulls
 * included, and the getters only return them.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui;

/**
 * A device listed by a mobile device cloud.
 */
public class MobileCloudDevice {
	private final String deviceId;
	private final String model;
	/**
	 * WebGuiBrowserProvider compares this with "android" or "ios", ignoring case, to pick Chrome
	 * or Safari; any other value gives the device no browser.
	 */
	private final String platformName;
	private final String osVersion;
	private final String deviceCloud;

	public MobileCloudDevice(String deviceId, String model, String platformName, String osVersion, String deviceCloud) {
		this.deviceId = deviceId;
		this.model = model;
		this.platformName = platformName;
		this.osVersion = osVersion;
		this.deviceCloud = deviceCloud;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getModel() {
		return model;
	}

	public String getPlatformName() {
		return platformName;
	}

	public String getOS_Version() {
		return osVersion;
	}

	public String getDeviceCloud() {
		return deviceCloud;
	}
}
