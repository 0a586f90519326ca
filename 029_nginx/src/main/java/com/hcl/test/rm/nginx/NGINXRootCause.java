package com.hcl.test.rm.nginx;

import com.hcl.test.rm.model.exception.RMException;

/**
 * Root causes thrown by NGINXSource when the fetched page fails its content check for the selected
 * edition.
 */
public enum NGINXRootCause implements RMException.RootCause {
    /** basic status page does not conform to Nginx default basic status page */
    UNEXPECTED_STATUS_CONTENT,
    /**
     * Plus API does not conform to Nginx Plus API
     */
    UNEXPECTED_PLUS_STATUS_CONTENT

}
