package com.ibm.rational.test.rtw.webgui.playback.ui;

import com.ibm.rational.test.lt.core.moeb.model.transfer.status.StatusLevel;
import com.ibm.rational.test.lt.models.behavior.moeb.application.Application;
import com.ibm.rational.test.lt.models.behavior.moeb.application.ApplicationOS;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.IBrowserProvider;
import com.ibm.rational.test.lt.ui.moeb.internal.utils.IMG;
import com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreferencePage;
import com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreferences;
import com.ibm.rational.test.rtw.webgui.playback.ui.browser.ChromeAndroidBrowser;
import com.ibm.rational.test.rtw.webgui.playback.ui.browser.Deviceutils;
import com.ibm.rational.test.rtw.webgui.playback.ui.browser.IBrowser;
import com.ibm.rational.test.rtw.webgui.playback.ui.browser.IEBrowser;
import com.ibm.rational.test.rtw.webgui.playback.ui.browser.MobileDeviceCloudConstant;
import com.ibm.rational.test.rtw.webgui.playback.ui.browser.OperaBrowser;
import com.ibm.rational.test.rtw.webgui.playback.ui.browser.PhantomJSBrowser;
import com.ibm.rational.test.rtw.webgui.playback.ui.browser.SafariBrowser;
import com.ibm.rational.test.rtw.webgui.playback.ui.browser.SafariIOSBrowser;
import com.ibm.rational.test.rtw.webgui.selenium.utils.RestUtils;
import com.ibm.rational.test.rtw.webgui.selenium.utils.URLPurpose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Image;

/**
 * Offers the browsers of web UI applications: the desktop browsers installed here, Chrome on the
 * Android emulators and devices, Safari on the iOS simulators and devices, and the browsers of
 * the devices listed by the Perfecto and Bitbar device clouds.
 */
public class WebGuiBrowserProvider implements IBrowserProvider {

	/**
	 * Set while a device cloud's list is reloaded after its credentials changed; a reload asked for
	 * meanwhile is not started again.
	 */
	public static volatile boolean perfectoCredentialChanged = false;
	public static volatile boolean bitbarCredentialChanged = false;

	/** The browsers of the cloud devices, by browser id. */
	private static final Map<String, IBrowser> cloudBrowsers = new LinkedHashMap<String, IBrowser>();

	/**
	 * Device browsers have ids naming their device in parentheses, as "Chrome(Emulator : pixel)" or
	 * "Safari (Perfecto : iPhone 14 17.2(I2002))"; desktop browser ids have none.
	 */
	public static boolean isOnlyDesktopBrowser(String browserId) {
		return browserId != null && !browserId.contains("("); //$NON-NLS-1$
	}

	/**
	 * Reloads the Perfecto devices in the background from the host and security token saved in
	 * the preferences.
	 */
	public void addPerfectoBrowser() {
		final IPreferenceStore store = WebUIPlaybackPreferences.instance.getPreferenceStore();
		final Map<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("hostName", store.getString("perfecto.host")); //$NON-NLS-1$ //$NON-NLS-2$
		inputs.put("securityToken", WebUIPlaybackPreferencePage.getSecret(store, "perfecto.securitytoken")); //$NON-NLS-1$ //$NON-NLS-2$
		final boolean selected = store.getBoolean("perfecto.selected"); //$NON-NLS-1$
		new Thread("Perfecto devices") { //$NON-NLS-1$
			@Override
			public void run() {
				try {
					Object devices = selected ? RestUtils.makeRestCallWithHttpURLConnection(inputs, URLPurpose.GETPERFECTODEVICES) : null;
					replaceCloudBrowsers(MobileDeviceCloudConstant.PERFECTO_MOBILE_CLOUD_DEVICE,
							devices == null ? null : Deviceutils.perfectoDevices(devices.toString()));
				} finally {
					perfectoCredentialChanged = false;
				}
			}
		}.start();
	}

	/**
	 * Reloads the Bitbar devices in the background with the host saved in the preferences and the
	 * API key kept in secure storage.
	 */
	public void addBitbarBrowser() {
		final IPreferenceStore store = WebUIPlaybackPreferences.instance.getPreferenceStore();
		final Map<String, Object> inputs = new HashMap<String, Object>();
		inputs.put("hostName", store.getString("bitbar.host")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			inputs.put("apiKey", WebUIPlaybackPreferencePage.node.get(WebUIPlaybackPreferencePage.BITBAR_APIKEY, "")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			// no key: the cloud refuses the call
		}
		final boolean selected = store.getBoolean("bitbar.selected"); //$NON-NLS-1$
		new Thread("Bitbar devices") { //$NON-NLS-1$
			@Override
			public void run() {
				try {
					Object devices = selected ? RestUtils.makeRestCallWithHttpURLConnection(inputs, URLPurpose.GETBITBARDEVICES) : null;
					replaceCloudBrowsers(MobileDeviceCloudConstant.BITBAR_MOBILE_CLOUD_DEVICE,
							devices == null ? null : Deviceutils.bitBarDevices(devices.toString()));
				} finally {
					bitbarCredentialChanged = false;
				}
			}
		}.start();
	}

	/**
	 * Drops the cloud's browsers and adds one for each listed device: Chrome on Android, Safari on
	 * iOS.
	 */
	private static void replaceCloudBrowsers(String cloud, Map<String, MobileCloudDevice> devices) {
		synchronized (cloudBrowsers) {
			cloudBrowsers.values().removeIf(browser -> isOfCloud(browser, cloud));
			if (devices == null) {
				return;
			}
			for (MobileCloudDevice device : devices.values()) {
				IBrowser browser = null;
				if ("android".equalsIgnoreCase(device.getPlatformName())) { //$NON-NLS-1$
					browser = ChromeAndroidBrowser.getInstance(device.getDeviceId(), cloud, device);
				} else if ("ios".equalsIgnoreCase(device.getPlatformName())) { //$NON-NLS-1$
					browser = SafariIOSBrowser.getInstance(device.getDeviceId(), cloud, device);
				}
				if (browser != null) {
					cloudBrowsers.put(browser.getBrowserId(), browser);
				}
			}
		}
	}

	private static boolean isOfCloud(IBrowser browser, String cloud) {
		String type = browser instanceof ChromeAndroidBrowser ? ((ChromeAndroidBrowser) browser).deviceType
				: browser instanceof SafariIOSBrowser ? ((SafariIOSBrowser) browser).deviceType : null;
		return cloud.equalsIgnoreCase(type);
	}

	private List<IBrowser> getBrowsers() {
		List<IBrowser> browsers = new ArrayList<IBrowser>();
		browsers.add(IEBrowser.getInstance());
		browsers.add(OperaBrowser.getInstance());
		browsers.add(SafariBrowser.getInstance());
		browsers.add(PhantomJSBrowser.getInstance());
		for (String emulator : Deviceutils.getAndroidEmulatorsList()) {
			browsers.add(ChromeAndroidBrowser.getInstance(emulator, "Emulator", null)); //$NON-NLS-1$
		}
		for (String device : Deviceutils.getConnectedAndroidRealDevicesList()) {
			browsers.add(ChromeAndroidBrowser.getInstance(device, "Device", null)); //$NON-NLS-1$
		}
		if (Platform.OS_MACOSX.equals(Platform.getOS())) {
			for (String simulator : Deviceutils.getiOSSimulatorsList()) {
				browsers.add(SafariIOSBrowser.getInstance(simulator, "Simulator", null)); //$NON-NLS-1$
			}
			for (String device : Deviceutils.getConnectediOSRealDevicesList()) {
				browsers.add(SafariIOSBrowser.getInstance(device, "Device", null)); //$NON-NLS-1$
			}
		}
		synchronized (cloudBrowsers) {
			browsers.addAll(cloudBrowsers.values());
		}
		return browsers;
	}

	private IBrowser getBrowser(String browserId) {
		for (IBrowser browser : getBrowsers()) {
			if (browser.getBrowserId() != null && browser.getBrowserId().equals(browserId)) {
				return browser;
			}
		}
		return null;
	}

	@Override
	public boolean isBrowserId(String id) {
		return getBrowser(id) != null;
	}

	/**
	 * The installed browsers that play web UI tests, for a web UI application; null for any other.
	 */
	@Override
	public String[] getBrowserFor(Application application) {
		if (application == null || application.getOperatingSystem() != ApplicationOS.WEBUI) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		for (IBrowser browser : getBrowsers()) {
			if (browser.checkWebGuiSupport() && browser.isBrowserInstalled()) {
				ids.add(browser.getBrowserId());
			}
		}
		return ids.toArray(new String[0]);
	}

	@Override
	public boolean isBrowserFor(Application application, String browserId) {
		return application != null && application.getOperatingSystem() == ApplicationOS.WEBUI && isBrowserId(browserId);
	}

	@Override
	public String getBrowserTranslatedName(String browserId) {
		IBrowser browser = getBrowser(browserId);
		return browser == null ? browserId : browser.getName();
	}

	@Override
	public Image getBrowserImage(String browserId) {
		return IMG.Get("obj16/browser.gif"); //$NON-NLS-1$
	}

	@Override
	public StatusLevel getBrowserStatusLevel(String browserId) {
		IBrowser browser = getBrowser(browserId);
		return browser == null ? StatusLevel.Error : browser.getBrowserSupportStatus();
	}

	@Override
	public String getBrowserStatusTranslatedMessage(String browserId) {
		IBrowser browser = getBrowser(browserId);
		return browser == null ? null : browser.getStatusMessage();
	}

	@Override
	public String getBrowserTranslatedNameForCurrentStatus(String browserId) {
		return getBrowserTranslatedName(browserId);
	}
}
