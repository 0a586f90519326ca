package com.hcl.test.rm.wmiperfmon;

import com.hcl.test.nls.support.base.NLSProviderBase;

/**
 * NLS provider with info about the Windows performance counters source.
 */
public class WMIPerfMonNLSSource extends NLSProviderBase {

	public WMIPerfMonNLSSource() {
		super.init("source-info");
	}

	/**
	 * Shared provider for the source title built in WMIPerfMonSource.
	 */
	public static WMIPerfMonNLSSource instance = new WMIPerfMonNLSSource();

}
