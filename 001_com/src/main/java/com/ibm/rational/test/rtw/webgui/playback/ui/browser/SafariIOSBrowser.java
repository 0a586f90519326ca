/*
 * Represents Safari on iOS, either as one default entry or as one entry per device name cached in
 * a static insertion-ordered map. The device factory builds an entry once per name. It takes a
 * display label from the mobile cloud device when that yields a non-empty string. Later calls with
 * the same name return the cached entry even if the type or cloud device differ. getBrowserId,
 * which getName also returns, builds the label shown for an entry from these fields.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

import com.ibm.rational.test.rtw.webgui.playback.ui.MobileCloudDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class SafariIOSBrowser extends AbstractBrowser implements IBrowser {

	public final static String ID = "Safari"; //$NON-NLS-1$

	private static SafariIOSBrowser browser = null;
	
	public String deviceName = null;
	
	public String deviceType = null;
	
	public boolean isRealDevice;
	
	public String display_name = null;
	
	/**
	 * Keyed by device name and never cleared here, so the first entry built for a name is kept for
	 * the life of the class.
	 */
	private static Map<String, SafariIOSBrowser> devicesList = new LinkedHashMap<String, SafariIOSBrowser>();

	public static SafariIOSBrowser getInstance() {
		if (browser == null) {
			browser = new SafariIOSBrowser();
		}
		return browser;
	}
	
	public static SafariIOSBrowser getInstance(String deviceName, String deviceType, MobileCloudDevice mobileCloudDevice) {
		
	
		if (!devicesList.containsKey(deviceName)) {
			SafariIOSBrowser safariBrowser = null;
			String display = null;
			if (mobileCloudDevice != null) {
				display = getDisplayFromMobileCloud(mobileCloudDevice);
			}

			// A non-empty cloud label selects the constructor that marks the device as not real;
			// otherwise realness follows the device type.
			if (display != null && !"".equals(display)) {
				safariBrowser = new SafariIOSBrowser(deviceName, deviceType, display);
			} else {
				safariBrowser = new SafariIOSBrowser(deviceName, deviceType);
			}
			devicesList.put(deviceName, safariBrowser);
			return safariBrowser;
		} else {
			return devicesList.get(deviceName);
		}
	}

	private SafariIOSBrowser(String deviceName, String deviceType, String display_name) {
		super();
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		this.isRealDevice = false;
		this.display_name = display_name; 
	}
	
	private SafariIOSBrowser(String deviceName, String deviceType) {
		super();
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		// Only a type equal to "Simulator", ignoring case, counts as not real. For example,
		// "simulator" gives false and "Device" gives true.
		if(deviceType.equalsIgnoreCase("Simulator"))
		this.isRealDevice=false;
		else
		this.isRealDevice=true;
	}


	private SafariIOSBrowser() {
		super();
	}

	@Override
	public String getBrowserId() {
		String displayName = "iOS";
		if(deviceName != null) {
			// Perfecto and Bitbar types return the stored display name unchanged, without the
			// Safari wrapper. Other types give, for example, "Safari(Simulator : iPhone)", and an
			// entry without a device name gives "Safari(iOS)".
			if (deviceType.equalsIgnoreCase("Perfecto")||deviceType.equalsIgnoreCase("Bitbar")) {
				displayName = display_name;
				return displayName;
			} else {
				if(deviceType.equalsIgnoreCase("Simulator")) {
					this.isRealDevice=false;
				}
				displayName = deviceType + " : " + deviceName;
			}
		}
		return "Safari(" + displayName + ")";
	}
	
	@Override
	public String getName() {
		return getBrowserId();
	}
	
	@Override
	public boolean checkWebGuiSupport() {
		return true;
	}

	@Override
	public boolean isOnDevice() {
		return true;
	}

	@Override
	public boolean isBrowserInstalled() {
		return true;
	}
	
	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	
	/**
	 * pCloudy labels use the device id and Bitbar labels use the model. Any other cloud combines
	 * model, OS version and device id: cloud X, model M, version 16 and id D give "Safari (X : M
	 * 16(D))".
	 */
	private static String getDisplayFromMobileCloud(MobileCloudDevice mobileCloudDevice) {
		String model_id = mobileCloudDevice.getModel();
		String os_version = mobileCloudDevice.getOS_Version();
		String deviceId = mobileCloudDevice.getDeviceId();
		if ("pCloudy".equalsIgnoreCase(mobileCloudDevice.getDeviceCloud())) {
			return "Safari (" + mobileCloudDevice.getDeviceCloud() + " : " + deviceId + ")";
		} else if("Bitbar".equalsIgnoreCase(mobileCloudDevice.getDeviceCloud())){
			return "Safari (" + mobileCloudDevice.getDeviceCloud() + " : " + model_id + ")";
		}
		return "Safari (" + mobileCloudDevice.getDeviceCloud() + " : "+model_id.concat(" ").concat(os_version)+"("+deviceId+")"+")";
	}
}
