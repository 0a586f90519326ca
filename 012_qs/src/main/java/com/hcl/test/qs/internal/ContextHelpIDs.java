/*
 * Holds string constants tied to a server preferences page and a publish wizard.
 */
package com.hcl.test.qs.internal;

public class ContextHelpIDs {
    public static final String SERVER_PREF_PAGE = "com.hcl.test.hqs.prefs_server";
    public static final String PUBLISH_WIZARD = "com.hcl.test.hqs.wizard_publish";
}
