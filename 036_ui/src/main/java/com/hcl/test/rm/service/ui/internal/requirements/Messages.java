/*
 * Localized strings for the requirements tree; at class load, NLS fills each field from the bundle
 * key of the same name.
 */
package com.hcl.test.rm.service.ui.internal.requirements;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.hcl.test.rm.service.ui.internal.requirements.messages"; //$NON-NLS-1$

	public static String RMSRequirementsRoot_RMS_Root_Label;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
