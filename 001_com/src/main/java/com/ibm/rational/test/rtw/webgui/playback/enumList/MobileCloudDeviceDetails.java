/*
 * Four constants naming the connection details of a mobile cloud device.
 */
package com.ibm.rational.test.rtw.webgui.playback.enumList;

public enum MobileCloudDeviceDetails {
	HOSTNAME, USERNAME, PASSWORD, APIKEY
}
