/*
 * Opens the preference dialog on a fixed root page, showing only that page and its direct child
 * pages found among the workbench preference page extensions. A callback runs only when the user
 * confirms with OK.
 */
package com.hcl.test.rm.service.ui.internal.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ControlUtil {

	public static void openServersPreferences(Shell shell, Runnable runnable) {

		Dialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, "com.hcl.test.qs.HQSPreferencesPage", //$NON-NLS-1$
				getAllSubPagesOf("com.hcl.test.qs.HQSPreferencesPage"), null); //$NON-NLS-1$
		if (dialog.open() == Dialog.OK) {
			if (runnable != null) {
				runnable.run();
			}
		}
	}

	private static String[] getAllSubPagesOf(String rootPageId) {

		List<String> ids = new ArrayList<String>();
		ids.add(rootPageId);

		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.preferencePages"); //$NON-NLS-1$

		if (ep != null) {
			for (IExtension ext : ep.getExtensions()) {
				for (IConfigurationElement elem : ext.getConfigurationElements()) {

					String id = elem.getAttribute("id"); //$NON-NLS-1$
					String category = elem.getAttribute("category"); //$NON-NLS-1$
					// Only pages whose category equals the root id are added, so deeper
					// descendants are left out; if the extension point is absent, the array holds
					// only the root id.
					if (rootPageId.equals(category)) {
						ids.add(id);
					}

				}
			}
		}

		return ids.toArray(new String[ids.size()]);
	}
}
