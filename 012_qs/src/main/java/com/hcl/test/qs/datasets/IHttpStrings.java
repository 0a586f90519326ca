/*
 * Holds shared HTTP header names and values as implicitly public static final constants;
 * DataSetServices.loadFile pairs ACCEPT_ENCODING with GZIP.
 */
package com.hcl.test.qs.datasets;

public interface IHttpStrings {

	static final String VERSION = "1.4"; //$NON-NLS-1$
	static final String TEXT_CSV = "text/csv"; //$NON-NLS-1$
	static final String MEDIA_TYPE = "Media-Type"; //$NON-NLS-1$
	static final String ACCEPT_VERSION = "Accept-Version"; //$NON-NLS-1$
	static final String GZIP = "gzip"; //$NON-NLS-1$
	static final String ACCEPT_ENCODING = "Accept-Encoding";

}
