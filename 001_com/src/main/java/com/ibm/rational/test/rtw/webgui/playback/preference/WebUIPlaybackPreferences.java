/*
 * Holds the single instance that registers default values for web UI playback preferences, created
 * eagerly when the class loads. The constructor takes the playback UI plug-in's preference store
 * and then calls init, which sets defaults for keys from IPlaybackPreference. setDefault only
 * changes the fallback value, so values the user has stored keep precedence. Because construction
 * runs in a static initializer, loading this class calls PlaybackUIPlugin.getDefault().
 * getPreferenceStore hands that same store to callers.
 */
package com.ibm.rational.test.rtw.webgui.playback.preference;

import com.ibm.rational.test.lt.execution.plugin.LTExecutionPlugin;
import com.ibm.rational.test.rtw.webgui.playback.ui.IPlaybackPreference;
import com.ibm.rational.test.rtw.webgui.playback.ui.PlaybackUIPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class WebUIPlaybackPreferences implements IPlaybackPreference {
	
	/**
	 * Set once, by the static block below, when the class is first loaded.
	 */
	public static WebUIPlaybackPreferences instance;
	IPreferenceStore store = null;
	
	static {
		instance = new WebUIPlaybackPreferences();
	}

	/**
	 * WebUIPlaybackPreferences - default constructor 
	 */
	private WebUIPlaybackPreferences(){
		// The store must be assigned before init runs, since init writes most of its defaults into
		// this store.
		this.store = PlaybackUIPlugin.getDefault().getPreferenceStore();	
		init();
	}
	
	/** Returns IPreferenceStore instance 
	 *  @return IPreferenceStore.
	 */	
	public IPreferenceStore getPreferenceStore(){
		return this.store;
	}
	
	/**
	 * The first two calls set the defaults of the execution plug-in's store, which the preference
	 * page writes the saved choices to.
	 */
	private void init(){
		LTExecutionPlugin.getInstance().getPreferenceStore().setDefault(SCREENSHOT_STEP_KEY, SCREENSHOT_STEP_ALL) ;
		LTExecutionPlugin.getInstance().getPreferenceStore().setDefault(HIGHLIGHT_KEY, String.valueOf(true)) ;
		
		this.store.setDefault(DEVIVCESCREENSHOT_TYPE_KEY, true);
		this.store.setDefault(SCREENSHOT_KEY, true);
		this.store.setDefault(SCREENSHOT_STEP_KEY, SCREENSHOT_STEP_ALL);
		this.store.setDefault(SCREENSHOT_TYPE_KEY, SCREENSHOT_TYPE_PAGE);
		this.store.setDefault(COLLECT_TIMES_KEY, false); //OFF by default
		this.store.setDefault(HIGHLIGHT_KEY, true); //ON by default
		// Integer defaults such as this one and RM_POLLING_INTERVAL are registered as int values,
		// not strings.
		this.store.setDefault(AFT_CHANNEL_COUNT, 5);
		this.store.setDefault(AFT_LOCALCOMP_ASAGENT, true);
		this.store.setDefault(FIREFOX_USERPROFILE_SELECTED, false);
		this.store.setDefault(FIREFOX_HEADLESSMODE_SELECTED, false);
		this.store.setDefault(CHROME_USERPROFILE_SELECTED, false);
		this.store.setDefault(CHROME_DEVICENAME_SELECTED, false);
		this.store.setDefault(CHROME_HEADLESSMODE_SELECTED, false);
		this.store.setDefault(EDGE_HEADLESSMODE_SELECTED, false);
		this.store.setDefault(KEY_RECORDING_AFTER_PLAYBACK, false);
		
		this.store.setDefault(APPIUM_LOCALOPTIONS_SELECTED, false);
		// The local and remote Appium port defaults both come from
		// WebUIPlaybackPreferencePage.getReservedAppiumPort with "4723" as the argument, so the
		// resulting port depends on that method.
		this.store.setDefault(APPIUM_URL_LOCLAPORT, WebUIPlaybackPreferencePage.getReservedAppiumPort("4723"));
		this.store.setDefault(APPIUM_URL_OPTIONS_SELECTED, false);
		// The remote Appium host defaults to the loopback address, so with no user setting Appium
		// is reached on this machine.
		this.store.setDefault(APPIUM_URL_HOST, "127.0.0.1");
		this.store.setDefault(APPIUM_URL_PORT, WebUIPlaybackPreferencePage.getReservedAppiumPort("4723"));
		this.store.setDefault(ANDROID_DEVICE_SELECTED, false);
		this.store.setDefault(ANDROID_ISREALDEVICE_SELECTED, false);
		this.store.setDefault(IOS_DEVICE_SELECTED, false);
		this.store.setDefault(XCODE_SIGNINGID_TEXT, "iPhone Developer");
		
		this.store.setDefault(CLEAR_CACHE_OPTION, false);
		this.store.setDefault(CLEAR_HISTORY_OPTION, false);
		this.store.setDefault(RUNTIME_CLEAR_CACHE_OPTION, false);
		this.store.setDefault(RUNTIME_CLEAR_HISTORY_OPTION, false);
		
		// Resource monitoring is off by default, and its polling interval default of 5 is in
		// seconds.
		this.store.setDefault(RM_OPTION_SELECTED, false);
		this.store.setDefault(RM_POLLING_INTERVAL, 5); // seconds
		
		
	}
}
