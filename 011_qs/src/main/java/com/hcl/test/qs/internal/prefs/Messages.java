/*
 * Localized strings for the server preference controls. When the class loads, NLS fills each
 * public static String field from the same-named key in the messages bundle. The private
 * constructor keeps the class from being instantiated.
 */
package com.hcl.test.qs.internal.prefs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME= "com.hcl.test.qs.internal.prefs.messages";
    public static String TCP_PREF_SUCCESS, TCP_PREF_TEST;
    public static String SERV_USE_DEFAULT;
    
    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
        //empty
    }

    public static String SERVER_INVALID_URL, SERVER_NEED_VALIDATION, SERVER_VALIDATION_SUCCESS;
    public static String ENSURE_URL_CORRECT_FORMAT;
    public static String OT_STORAGE_FAILED;
}
