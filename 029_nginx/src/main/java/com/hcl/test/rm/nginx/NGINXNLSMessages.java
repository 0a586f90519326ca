package com.hcl.test.rm.nginx;

import com.hcl.test.nls.support.base.NLSProviderBase;

/**
 * Helper class to access NGINX translated messages.
 */
public final class NGINXNLSMessages extends NLSProviderBase {

    /** Singleton */
    public static NGINXNLSMessages instance = new NGINXNLSMessages();

    /**
     * Constructs a {@link NGINXNLSMessages} by loading the "messages" bundle.
     */
    public NGINXNLSMessages() {
        // Loads the "messages" bundle, which gives the text of the NGINXRootCause exceptions
        // thrown by NGINXSource.
        init("messages");
    }
}
