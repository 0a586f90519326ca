/*
 * Holds the string identifiers that tie the server preference pages, the offline tokens dialog and
 * the publish wizards to their context help entries.
 */
package com.hcl.test.qs.internal;

public class ContextHelpIDs {
	public static final String SERVER_PREF_PAGE = "com.hcl.test.hqs.prefs_server"; //$NON-NLS-1$
	public static final String SERVER_PREF_UR_PAGE = "com.hcl.test.hqs.prefs_server_ur"; //$NON-NLS-1$
	public static final String SERVER_PREF_UM_PAGE = "com.hcl.test.hqs.prefs_server_um"; //$NON-NLS-1$
	public static final String OFFLINE_TOKENS_DIALOG = "com.hcl.test.hqs.offline_tokens"; //$NON-NLS-1$
	public static final String PUBLISH_WIZARD = "com.hcl.test.hqs.wizard_publish"; //$NON-NLS-1$
	public static final String MULTI_PUBLISH_WIZARD = "com.hcl.test.hqs.wizard_multi_publish"; //$NON-NLS-1$
}
