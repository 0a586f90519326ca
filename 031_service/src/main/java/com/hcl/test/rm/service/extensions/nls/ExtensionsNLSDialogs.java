/*
 * Exposes one shared NLS provider whose constructor passes "dialogs" to the base class init.
 */
package com.hcl.test.rm.service.extensions.nls;

import com.hcl.test.nls.support.base.NLSProviderBase;

public final class ExtensionsNLSDialogs extends NLSProviderBase {

	/**
	 * Instantiates a new NLS provider.
	 */
	public ExtensionsNLSDialogs() {
		init("dialogs"); //$NON-NLS-1$
	}

	/**
	 * Built eagerly when the class loads, though the public constructor still permits other
	 * instances.
	 */
	static public ExtensionsNLSDialogs instance = new ExtensionsNLSDialogs();
	
}
