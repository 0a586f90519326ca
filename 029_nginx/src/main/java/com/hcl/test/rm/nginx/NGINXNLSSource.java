package com.hcl.test.rm.nginx;

import com.hcl.test.nls.support.base.NLSProviderBase;

/**
 * Helper class to access NGINX source info translated messages.
 */
public class NGINXNLSSource extends NLSProviderBase {

    /** Singleton */
    public static NGINXNLSSource instance = new NGINXNLSSource();

    /**
     * Constructs a {@link NGINXNLSSource} by loading the "source-info" bundle.
     */
    public NGINXNLSSource() {
        // Loads the "source-info" bundle, which holds the SOURCE_TITLE key used to build the
        // source title.
        init("source-info");
    }
}
