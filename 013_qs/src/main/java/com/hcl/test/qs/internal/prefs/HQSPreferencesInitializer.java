/*
 * Sets defaults in the plugin's store. Automatic publishing starts as the string form of
 * PublishAction.OFF, and each name in IReportDetails.REPORT_NAMES starts enabled. Only defaults
 * change, so saved values still take precedence.
 */
package com.hcl.test.qs.internal.prefs;

import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.PublishAction;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class HQSPreferencesInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = HqsPlugin.getDefault().getPreferenceStore();
		store.setDefault(HQSPreferencesConstants.AUTO_PUBLISH_ACTION, PublishAction.OFF.toString());
		for (String reportName : IReportDetails.REPORT_NAMES) {
			store.setDefault(reportName, true);
		}
	}
}
