/*
 * Sets the plugin's default preferences: only the auto-publish action gets one, OFF, so the server
 * keys read as empty strings until set, and QSIntegration then creates no server instance.
 */
package com.hcl.test.qs.internal.prefs;

import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.resultsregistry.PublishAction;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class HQSPreferencesInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore store = HqsPlugin.getDefault().getPreferenceStore();

        // By default, do not publish to HQS
        store.setDefault(HQSPreferencesConstants.AUTO_PUBLISH_ACTION, PublishAction.OFF.toString());
    }
}
