/*
 * Preference page that edits the usage-metrics server connection through a
 * UsageMetricsServerSelector, which holds the widgets and does the loading, defaults, validation
 * and saving. The page's lifecycle callbacks delegate to the selector only when
 * HqsPlugin.isHclProduct() is true. Otherwise the page shows just the KAIROSDB_PREF_DISABLED
 * label, performDefaults does nothing, and performOk and okToLeave accept. The page is also the
 * selector's ISelectorContext, so contentChanged notifications decide whether the page is valid.
 */
package com.hcl.test.qs.internal.prefs.um;

import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.prefs.util.PreferenceAccessor;
import com.hcl.test.qs.internal.prefs.util.SelectorContextPreferencePage;
import com.hcl.test.qs.internal.ui.ISelectorContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * The preferences page where one can configure parameters for the Kairos
 * Usage Metrics database.
 */
public class UsageMetricsPreferencesPage extends SelectorContextPreferencePage implements IWorkbenchPreferencePage, ISelectorContext {

	/**
	 * The accessor is tied to this page and the hqsKairos key, and the page is passed as the
	 * context that receives change notifications.
	 */
	private final UsageMetricsServerSelector selector
						= new UsageMetricsServerSelector(new PreferenceAccessor(this, "hqsKairos"), this);


	@Override
	public void init(IWorkbench worbench) {
		setPreferenceStore(HqsPlugin.getDefault().getPreferenceStore());
	}


	@Override
	protected Control createContents(Composite parent) {

		if (!HqsPlugin.isHclProduct()) {
			Label l = new Label(parent, SWT.NONE);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.widthHint = 100;
			l.setLayoutData(gd);
			l.setText(Messages.KAIROSDB_PREF_DISABLED);
			return l;
		}

		Composite content = new Composite(parent, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		content.setLayout(new GridLayout());

		Label label = new Label(content, SWT.NONE);
		label.setText(Messages.KAIROSDB_PREF_URL);

		selector.fillContents(content);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(content, "com.hcl.test.hqs.prefs_server_um");

		return content;
	}


	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible  &&  HqsPlugin.isHclProduct()) {
			// Reloads the selector each time the page becomes visible, so returning to this page
			// refreshes its fields.
			selector.load();
		}
	}


	@Override
	protected void performDefaults() {

		if (!HqsPlugin.isHclProduct()) return;

		selector.performDefaults();
		// The selector resets its own fields first; the superclass then applies its default
		// handling.
		super.performDefaults();
	}


	@Override
	public boolean performOk() {

		if (!HqsPlugin.isHclProduct()) return true;

		// The selector's save result decides whether the preference dialog may close.
		return selector.performOk();
	}


	@Override
	public boolean okToLeave() {

		if (!HqsPlugin.isHclProduct()) return true;

		return selector.okToLeave();
	}


	@Override
	public void contentChanged(Object selector, boolean userInitiated) {

		setMessage(null);
		// Clears any earlier message, then lets the selector's validate() decide whether the page
		// is valid; the selector parameter hides the field, hence this.selector.
		setValid(this.selector.validate());
	}
}
