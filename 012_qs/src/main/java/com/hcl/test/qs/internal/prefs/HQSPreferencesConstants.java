/*
 * Preference store keys for both server addresses and the auto-publish action and project, read by
 * QSIntegration and the selector.
 */
package com.hcl.test.qs.internal.prefs;

public class HQSPreferencesConstants {
    public static final String HQS_KAIROS = "hqsKairos";
    public static final String HQS_SERVER = "hqsServer";
    public static final String AUTO_PUBLISH_ACTION = "autoPublishAction";
    public static final String AUTO_PUBLISH_PROJECT = "autoPublishProject";
}
