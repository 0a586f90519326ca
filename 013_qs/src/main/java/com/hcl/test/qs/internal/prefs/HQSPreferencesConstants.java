/*
 * Defines preference store keys for the server address, the usage metrics, unified reporting and
 * resource monitoring services, and automatic publishing. The stored key strings do not always
 * match the constant names.
 */
package com.hcl.test.qs.internal.prefs;

public class HQSPreferencesConstants {
	public static final String HQS_SERVER = "hqsServer"; //$NON-NLS-1$
	public static final String HQS_USAGE_METRICS = "hqsKairos"; //$NON-NLS-1$
	public static final String HQS_UNIFIED_REPORTING = "hqsReporting"; //$NON-NLS-1$
	public static final String HQS_RESOURCE_MONITORING = "hqsResourceMonitoring"; //$NON-NLS-1$
	public static final String HQS_RESOURCE_MONITORING_PROJECT = "hqsResourceMonitoringProject"; //$NON-NLS-1$

	public static final String AUTO_PUBLISH_ACTION = "autoPublishAction"; //$NON-NLS-1$
	public static final String AUTO_PUBLISH_PROJECT = "autoPublishProject"; //$NON-NLS-1$
}
