/*
 * Fills the WebUI preference store and the secure node with known values before each test, then
 * checks how addPlaybackPreference turns them into playback arguments. It checks quoting,
 * encoding, defaults and how empty values are left out. A second argument, a protocol input
 * string, is also checked: its entries override the saved values. The last test checks the
 * execution plug-in's default strings.
 */
package com.ibm.rational.test.rtw.webgui.playback.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Hashtable;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.rational.test.lt.execution.plugin.LTExecutionPlugin;
import com.ibm.rational.test.rtw.webgui.playback.ui.PlatformSupport;

/**
 * The saved preferences turned into playback arguments.
 */
public class WebUIPlaybackPreferencePageTest {

	private IPreferenceStore store;

	@BeforeClass
	public static void startPlatform() throws Exception {
		PlatformSupport.start();
	}

	/**
	 * Runs before every test, so a change such as turning screenshots off in one test does not
	 * leak into the next.
	 */
	@Before
	public void saveChoices() throws Exception {
		store = WebUIPlaybackPreferences.instance.getPreferenceStore();
		store.setValue("webui.report.screenshots", true);
		store.setValue("webui.screenshot.type", "PAGE");
		store.setValue("webui.screenshot.step", "ONFAIL");
		store.setValue("webui.highlight", false);
		store.setValue("webui.firefox.profile", "/home/u/my profile");
		store.setValue("webui.appium.host", "my host");
		store.setValue("webui.chrome.devicenameselected", false);
		store.setValue("perfecto.securitytoken", "");
		// The third argument, false, stores the key unencrypted. The value comes back as the
		// bitbar.apikey argument.
		WebUIPlaybackPreferencePage.node.put("apikey", "k1", false);
	}

	@Test
	public void savedValuesBecomeArguments() {
		Hashtable<String, String> args = new Hashtable<String, String>();
		WebUIPlaybackPreferencePage.addPlaybackPreference(args, null);

		// The screenshot type and step are joined into one value, PAGE and ONFAIL giving
		// PAGE_ONFAIL.
		assertEquals("PAGE_ONFAIL", args.get("webui.report.screenshots"));
		assertEquals("false", args.get("webui.highlight"));
		assertEquals("\"/home/u/my profile\"", args.get("webui.firefox.profile"));
		// The space in the host becomes "+", while the space in the profile path above is kept.
		assertEquals("\"my+host\"", args.get("webui.appium.host"));
		// Never set in this test; the value comes from a default.
		assertEquals("\"5\"", args.get("resourcemonitoring.polling.interval"));
		assertEquals("\"k1\"", args.get("bitbar.apikey"));
		assertFalse("empty values are left out", args.containsKey("perfecto.securitytoken"));
	}

	@Test
	public void secretSavedInSecureStorageBecomesAnArgument() throws Exception {
		// Removed in the finally block so the other tests never see this key.
		WebUIPlaybackPreferencePage.node.put("pcloudy.apikey", "k2", false);
		try {
			Hashtable<String, String> args = new Hashtable<String, String>();
			WebUIPlaybackPreferencePage.addPlaybackPreference(args, null);

			assertEquals("\"k2\"", args.get("pcloudy.apikey"));
		} finally {
			WebUIPlaybackPreferencePage.node.remove("pcloudy.apikey");
		}
	}

	@Test
	public void protocolInputsWinOverSavedValues() {
		store.setValue("webui.report.screenshots", false);
		Hashtable<String, String> args = new Hashtable<String, String>();
		// Entries are split on ";" and spaces around keys and values are trimmed, so the quoted
		// "true" for highlight comes out as plain true. The entry "x" has no "=" and "k=" has an
		// empty value; they are included to show they do not break parsing.
		WebUIPlaybackPreferencePage.addPlaybackPreference(args,
				" webui.highlight = \"true\" ;x;webui.chrome.devicename.selected=true;k=");

		assertEquals("true", args.get("webui.highlight"));
		// devicename.selected in the input maps to the devicenameselected argument.
		assertEquals("true", args.get("webui.chrome.devicenameselected"));
		// With screenshots turned off, the value is DISABLE whatever the type and step are.
		assertEquals("DISABLE", args.get("webui.report.screenshots"));
	}

	@Test
	public void executionDefaultsLeaveSavedChoices() {
		IPreferenceStore execution = LTExecutionPlugin.getInstance().getPreferenceStore();
		// The defaults stay ALL and true even though @Before saved ONFAIL and false.
		assertEquals("ALL", execution.getDefaultString("webui.screenshot.step"));
		assertEquals("true", execution.getDefaultString("webui.highlight"));
	}
}
