package com.hcl.test.qs.internal.prefs.util;

import org.eclipse.jface.preference.PreferencePage;

/**
 * Accesses one key of a preference page's store. The store is read on each call, so the accessor
 * can be made before the page is given its store.
 */
public class PreferenceAccessor implements IPreferenceAccessor {

	private final PreferencePage page;
	private final String key;

	public PreferenceAccessor(PreferencePage page, String key) {
		this.page = page;
		this.key = key;
	}

	@Override
	public String getValue() {
		return page.getPreferenceStore().getString(key);
	}

	@Override
	public void commit(String value) {
		if (value == null) {
			page.getPreferenceStore().setToDefault(key);
		} else {
			page.getPreferenceStore().setValue(key, value);
		}
	}

	@Override
	public String getDefault() {
		return page.getPreferenceStore().getDefaultString(key);
	}
}
