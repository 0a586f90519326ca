package com.hcl.test.rm.apachehttpd;

import com.hcl.test.nls.support.base.NLSProviderBase;

/**
 * NLS provider with info about Apache httpd source.
 */
public class ApacheHttpdNLSSource extends NLSProviderBase {

	public ApacheHttpdNLSSource() {
		super.init("source-info");
	}

	/**
	 * Shared provider for the source title built in ApacheHttpdSource.
	 */
	public static ApacheHttpdNLSSource instance = new ApacheHttpdNLSSource();

}
