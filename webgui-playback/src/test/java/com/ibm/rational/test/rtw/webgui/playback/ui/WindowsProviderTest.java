/*
 * Sets the Appium options to a host named winhost and a port found free at that moment. It then
 * checks that WindowsProvider offers that host once per call for a Windows application and nothing
 * for a web one.
 */
package com.ibm.rational.test.rtw.webgui.playback.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.rational.test.lt.models.behavior.moeb.application.Application;
import com.ibm.rational.test.lt.models.behavior.moeb.application.ApplicationOS;
import com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreferences;

/**
 * The machines offered for Windows applications.
 */
public class WindowsProviderTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		PlatformSupport.start();
	}

	@Test
	public void listsEachMachineOnceOnEveryCall() throws Exception {
		IPreferenceStore store = WebUIPlaybackPreferences.instance.getPreferenceStore();
		int freePort;
		// Opening a server socket on port 0 and closing it gives a port that nothing is listening
		// on.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		store.setValue("webui.appium.options.selected", true);
		store.setValue("webui.appium.host", "winhost");
		store.setValue("webui.appium.port", String.valueOf(freePort));
		WindowsProvider provider = new WindowsProvider();
		Application app = new Application("notepad", ApplicationOS.WINDOWS);

		assertArrayEquals(new String[] { "winhost" }, provider.getBrowserFor(app));
		// A second call must return the same single entry, not a repeated host.
		assertArrayEquals(new String[] { "winhost" }, provider.getBrowserFor(app));
		// A WEBUI application gets null, not an empty array.
		assertNull(provider.getBrowserFor(new Application("web", ApplicationOS.WEBUI)));
	}
}
