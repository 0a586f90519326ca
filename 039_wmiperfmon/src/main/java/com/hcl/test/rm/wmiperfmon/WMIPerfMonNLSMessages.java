package com.hcl.test.rm.wmiperfmon;

import com.hcl.test.nls.support.base.NLSProviderBase;

/**
 * NLS provider with messages about Windows performance counters.
 */
public final class WMIPerfMonNLSMessages extends NLSProviderBase {

	public WMIPerfMonNLSMessages() {
		super.init("messages");
	}

	/**
	 * Shared provider passed to RMException for the WMIPerfMonRootCause errors.
	 */
	public static WMIPerfMonNLSMessages instance = new WMIPerfMonNLSMessages();

}
