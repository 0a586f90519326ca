/*
 * NLS provider initialised with "dialogs", which RMHttpParameters names for its form labels.
 */
package com.hcl.test.rm.extension.source.http.nls;

import com.hcl.test.nls.support.base.NLSProviderBase;

public final class RMHttpNLSDialogs extends NLSProviderBase {
	public RMHttpNLSDialogs() {
		init("dialogs");
	}
	
	public static RMHttpNLSDialogs instance = new RMHttpNLSDialogs();
}
