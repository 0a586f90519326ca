/*
 * Models Chrome on an Android emulator, real device or cloud device, caching one instance per
 * device name in the static devicesList map. The three-argument getInstance builds a display label
 * from the cloud device when one is given and then picks the labelled constructor; otherwise it
 * picks the device-type constructor. Later calls with the same name return the cached object
 * whatever the other arguments are. getBrowserId, which getName also returns, yields the stored
 * label for two cloud types and otherwise formats ID with type and name. The no-argument
 * getInstance keeps a separate singleton with no device.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui.browser;

import com.ibm.rational.test.rtw.webgui.playback.ui.MobileCloudDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChromeAndroidBrowser extends AbstractBrowser implements IBrowser {

	public static String ID = "Chrome";//$NON-NLS-1$
	public String deviceName;
	public boolean isRealDevice;
	public String deviceType;
	public String display_name;

	
	private static ChromeAndroidBrowser browser = null;

	@Override
	public String getBrowserId() {
		

		String deviceDetails = "Android";
		if(deviceName != null) {
			// For the PERFECTO_MOBILE_CLOUD_DEVICE and BITBAR_MOBILE_CLOUD_DEVICE types the stored
			// display_name is the whole id; other types fall through to the formatted form.
			if (deviceType.equalsIgnoreCase(MobileDeviceCloudConstant.PERFECTO_MOBILE_CLOUD_DEVICE) || deviceType.equalsIgnoreCase(MobileDeviceCloudConstant.BITBAR_MOBILE_CLOUD_DEVICE)){
				return display_name;
			}
				
		   if(deviceType.equalsIgnoreCase("Emulator")) {//$NON-NLS-1$
			  isRealDevice = false;
		   }
		   // Example: type Emulator and name emulator-5554 give Chrome(Emulator : emulator-5554);
		   // with no deviceName the result is Chrome(Android).
		   deviceDetails = deviceType +" : " + deviceName;//$NON-NLS-1$
        }
		
		return ID+"("+deviceDetails+")";
	}

	@Override
	public boolean checkWebGuiSupport() {
		return true;
	}

	@Override
	public String getName() {
		return getBrowserId();
	}


	
	public static ChromeAndroidBrowser getInstance() {
		if (browser == null) {
			browser = new ChromeAndroidBrowser();
		}
		return browser;
	}
	
	public static ChromeAndroidBrowser getInstance(String deviceName, String deviceType, MobileCloudDevice mobileCloudDevice) {
		
		// The key is only deviceName, so a second request with a different type or cloud device
		// returns the first instance unchanged.
		if(devicesList.containsKey(deviceName)) {
			return devicesList.get(deviceName);
		}
		
		String display = null;
		if(mobileCloudDevice != null ) {
			display = getDisplayFromMobileCloud(mobileCloudDevice);
		}
		ChromeAndroidBrowser chBrowser = null;
		// A null or empty label falls back to the two-argument constructor, which derives
		// isRealDevice from the type.
		if(display != null && !"".equals(display)) {
			chBrowser = new ChromeAndroidBrowser(deviceName,deviceType,display);			
		}else {
			chBrowser = new ChromeAndroidBrowser(deviceName, deviceType);
		}
		
		
		devicesList.put(deviceName, chBrowser);
		return chBrowser;
	}

	
	/**
	 * LinkedHashMap keeps instances in first-request order; nothing here removes entries.
	 */
	private static Map<String, ChromeAndroidBrowser> devicesList = new LinkedHashMap<String, ChromeAndroidBrowser>();
	
	
	
	
	
	private ChromeAndroidBrowser(String deviceName, String deviceType) {
		
		super();
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		if(deviceType.equalsIgnoreCase("Emulator")) {//$NON-NLS-1$
			isRealDevice = false;
		}else
			isRealDevice = true;
		
	}
	
	private ChromeAndroidBrowser(String deviceName, String deviceType, String display_name) {
		
		super();
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		// Cloud devices are marked not real whatever their type.
		this.isRealDevice = false;
		this.display_name = display_name;		
	}
	

	private ChromeAndroidBrowser() {
		super();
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
	 * The label format depends on the cloud: PCLOUDY_MOBILE_CLOUD_DEVICE uses the device id and
	 * BITBAR_MOBILE_CLOUD_DEVICE the model. Any other cloud uses model, OS version and id. For
	 * example, model M, version 12 and id D give Chrome (<cloud> : M 12(D)).
	 */
	private static String getDisplayFromMobileCloud(MobileCloudDevice mobileCloudDevice) {
		
		String model_id = mobileCloudDevice.getModel();
		String os_version = mobileCloudDevice.getOS_Version();
		String deviceId = mobileCloudDevice.getDeviceId();
		
		if(MobileDeviceCloudConstant.PCLOUDY_MOBILE_CLOUD_DEVICE.equalsIgnoreCase(mobileCloudDevice.getDeviceCloud())) {
			return ChromeAndroidBrowser.ID+" ("+ mobileCloudDevice.getDeviceCloud()+" : "+ deviceId+")";
		}else if(MobileDeviceCloudConstant.BITBAR_MOBILE_CLOUD_DEVICE.equalsIgnoreCase(mobileCloudDevice.getDeviceCloud())) {
			return ChromeAndroidBrowser.ID+" ("+ mobileCloudDevice.getDeviceCloud()+" : "+ model_id+")";
		} else {
			return ChromeAndroidBrowser.ID+" ("+ mobileCloudDevice.getDeviceCloud()+" : "+ model_id.concat(" ").concat(os_version)+ "("+deviceId+")"+")";
		}
	
	}

}
