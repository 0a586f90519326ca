/*
 * Lists the machines that can run a Windows application under test. getBrowserFor acts only when
 * the application reports ApplicationOS.WINDOWS. It rebuilds the shared devices list by first
 * adding LOCAL_MACHINE when a WinAppDriver or Appium server answers on the resolved local port,
 * then adding the preference-store Appium host when the Appium options are selected. The port
 * comes from getAppiumLocalPort, which also writes the file-derived or fallback port into the
 * appiumPort system property. The other interface methods echo the id back, give a fixed Windows
 * icon and report every id as Ok.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui;

import com.hcl.onetest.ui.jsonlibs.deviceutils.AppiumUtils;
import com.ibm.rational.test.lt.core.moeb.appium.AppiumUtil;
import com.ibm.rational.test.lt.core.moeb.model.transfer.status.StatusLevel;
import com.ibm.rational.test.lt.models.behavior.moeb.application.Application;
import com.ibm.rational.test.lt.models.behavior.moeb.application.ApplicationOS;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.IBrowserProvider;
import com.ibm.rational.test.lt.ui.moeb.internal.utils.IMG;
import com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class WindowsProvider implements IBrowserProvider {

	static final String LOCAL_MACHINE = "Local Machine";//$NON-NLS-1$
	private final static String DEFAULT_APPIUM_HOST = "127.0.0.1";//$NON-NLS-1$
	private final static String APPIUM_PORT = "appiumPort";//$NON-NLS-1$
	
	/**
	 * Refilled on every getBrowserFor call; toArray hands callers a separate array, so later calls
	 * do not alter an array already returned.
	 */
	List<String> devices = new ArrayList<>();

	@Override
	public boolean isBrowserId(String id) {
		// Any non-null id is accepted, so this provider claims every named id.
		return id != null;
	}

	@Override
	public String[] getBrowserFor(Application test_application) {

		if(isWindowsApp(test_application)){
		
			// Cleared first so entries from an earlier call are not repeated.
			devices.clear();
			addLocalMachine();
			addRemoteMachine();
			if (!devices.isEmpty()){
				return devices.toArray(new String [0]);
			}
		}
		// Null, not an empty array, covers both a non-Windows application and no reachable
		// machine.
		return null;
	}




	private void addLocalMachine() {
		int localAppiumPort = getAppiumLocalPort();
		// Either driver answering on the port is enough to list the local machine.
		if(AppiumUtils.isLocalWinappDriverRunning(localAppiumPort) || AppiumUtils.isLocalAppiumRunning(localAppiumPort)) {
			devices.add(LOCAL_MACHINE);
		}
	}
	
	private void addRemoteMachine() {
		boolean appiumIsSelected = WebUIPlaybackPreferences.instance.getPreferenceStore().getBoolean("webui.appium.options.selected");//$NON-NLS-1$
		if(appiumIsSelected) {
			String appiumHost = WebUIPlaybackPreferences.instance.getPreferenceStore().getString("webui.appium.host");//$NON-NLS-1$
			if(!appiumHost.equalsIgnoreCase(DEFAULT_APPIUM_HOST)) {
				devices.add(appiumHost);
			}
		}
	}
	
	private int getAppiumLocalPort() {
		// Precedence is the port file, else 4723, then the preference port when Appium options are
		// selected and it parses. Example: file 4725 and preference 4800 give 4800, while the
		// system property stays 4725.
		int appiumPort = 4723;
		
		String port = AppiumUtil.readPortFromFile();
		// An empty string from the port file means no saved port, so the fallback is published
		// instead.
		if(port.length() > 0) {
			System.setProperty(APPIUM_PORT, port); // $NON-NLS-1$ 
			appiumPort = Integer.parseInt(port);
		}else {
			System.setProperty(APPIUM_PORT, String.valueOf(appiumPort));
		}
		
		//from preference page
		boolean localAppiumPortSelected = WebUIPlaybackPreferences.instance.getPreferenceStore().getBoolean("webui.appium.options.selected");//$NON-NLS-1$
		if(localAppiumPortSelected) {
			String appiumPortStr = WebUIPlaybackPreferences.instance.getPreferenceStore().getString("webui.appium.port");//$NON-NLS-1$
			if(appiumPortStr != null) {
				try {
					// An unparsable preference such as an empty string lands in the empty catch
					// and keeps the earlier value.
					appiumPort = Integer.parseInt(appiumPortStr);
				} catch (Exception e) {}
			}
		}
	
		return appiumPort;
	}

	
	
	
	 private boolean isWindowsApp(Application test_application) {
		         if(test_application != null) {
		        	 return ApplicationOS.WINDOWS.equals(test_application.getOperatingSystem());		             
		         }
		         return false;
	}
	
	@Override
	public boolean isBrowserFor(Application test_application, String browser_id) {

		if(test_application != null && browser_id != null) {
				// Any non-null browser_id matches a Windows application; the id is not checked
				// against the devices list.
				if(ApplicationOS.WINDOWS.equals(test_application.getOperatingSystem())){
					return true;
				}
		}
		return false;
	}

	@Override
	public String getBrowserTranslatedName(String browser_id) {
		return browser_id;
	}

	@Override
	public Image getBrowserImage(String browser_id) {
		return IMG.Get("obj16/windows_16.png");//$NON-NLS-1$
	}

	@Override
	public StatusLevel getBrowserStatusLevel(String browser_id) {
		return StatusLevel.Ok;
	}

	@Override
	public String getBrowserStatusTranslatedMessage(String browser_id) {
		return browser_id;
	}

	@Override
	public String getBrowserTranslatedNameForCurrentStatus(String browser_id) {
		return browser_id;
	}

}
