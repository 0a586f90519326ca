package com.hcl.test.rtw.webgui.playback.editor;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the editor actions that update test steps from the latest results.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.hcl.test.rtw.webgui.playback.editor.messages"; //$NON-NLS-1$

	public static String GH_UPDATE_TEST_STEPS;
	public static String GH_ACTION_MSG;
	public static String GH_NO_RESULTS_FOUND;
	public static String GH_UPDATE_TEST_STEP;
	public static String GH_UPDATE_TEST_STEP_HINT;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
