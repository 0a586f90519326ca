package com.ibm.rational.test.rtw.webgui.playback.ui.internal.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the web UI recording run wizard.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rational.test.rtw.webgui.playback.ui.internal.wizard.messages"; //$NON-NLS-1$

	public static String RECORDWEBUIRUN_WIZARDPAGEDESC;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
