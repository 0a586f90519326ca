/*
 * Shared strings naming device clouds and fields, compared case-insensitively against device types
 * and cloud names in the browser code.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

public interface  MobileDeviceCloudConstant {

	 String PERFECTO_MOBILE_CLOUD_DEVICE = "Perfecto";
	 String BITBAR_MOBILE_CLOUD_DEVICE = "Bitbar";
	 String PERFECTO_MOBILE_CLOUD_MODEL_ID = "model";
	 String PERFECTO_MOBILE_CLOUD_OS_VERSION = "osVersion";
	 String PCLOUDY_MOBILE_CLOUD_DEVICE = "pCloudy";
	

}
