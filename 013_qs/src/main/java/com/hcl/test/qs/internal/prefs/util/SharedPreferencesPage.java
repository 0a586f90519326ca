package com.hcl.test.qs.internal.prefs.util;

import com.hcl.test.qs.internal.HqsPlugin;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Preference page whose values live in the preference node shared by the pages with the same
 * share id: once the page has committed its values, the node is saved.
 */
public abstract class SharedPreferencesPage extends SelectorContextPreferencePage {

	/** The id of the preference node shared with the other pages. */
	protected abstract String getShareId();

	/** Commits the values of the page; false keeps the page open. */
	protected abstract boolean doPerformOk();

	@Override
	public boolean performOk() {
		if (!doPerformOk()) {
			return false;
		}
		try {
			InstanceScope.INSTANCE.getNode(getShareId()).flush();
		} catch (BackingStoreException e) {
			HqsPlugin.getDefault().logError(e);
		}
		return true;
	}
}
