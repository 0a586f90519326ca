/*
 * Base for a preference page where a service's server address either follows a parent setting or
 * overrides it. The constructor wraps the service's own accessor and the parent's in an inner
 * accessor that switches on the "use default" check box. It hands that accessor to the
 * subclass-created ServerSelector, which loads, checks and commits. Because that accessor reads
 * the check box, nothing may load before createContents builds it.
 */
package com.hcl.test.qs.internal.prefs;

import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.prefs.util.IPreferenceAccessor;
import com.hcl.test.qs.internal.prefs.util.PreferenceAccessor;
import com.hcl.test.qs.internal.prefs.util.SharedPreferencesPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public abstract class HQSServicePreferencesPage extends SharedPreferencesPage implements IWorkbenchPreferencePage {
	private final ServerSelector selector;
	private final IPreferenceAccessor accessor;
	private Composite content;

	private Button useDefaultServer;

	protected HQSServicePreferencesPage(final String preference, final String parentPreference) {
		accessor = new PreferenceAccessor(this, preference);
		IPreferenceAccessor parentAccessor = new PreferenceAccessor(this, parentPreference);
		// createSelector runs inside this constructor, so a subclass's own fields are not yet
		// assigned when it is called.
		selector = createSelector(new OverridablePreferenceAccessor(accessor, parentAccessor));
	}

	protected HQSServicePreferencesPage(final String preference, IPreferenceAccessor parentAccessor) {
		accessor = new PreferenceAccessor(this, preference);
		selector = createSelector(new OverridablePreferenceAccessor(accessor, parentAccessor));
	}

	protected IPreferenceAccessor getParentPreferenceAccessor() {
		// The cast holds only if the subclass's createSelector hands the given accessor to its
		// ServerSelector.
		return ((OverridablePreferenceAccessor) selector.getPreferenceAccessor()).parent;
	}

	private class OverridablePreferenceAccessor implements IPreferenceAccessor {
		private IPreferenceAccessor child;
		private IPreferenceAccessor parent;

		public OverridablePreferenceAccessor(IPreferenceAccessor child, IPreferenceAccessor parent) {
			this.child = child;
			this.parent = parent;
		}

		@Override
		public String getValue() {
			// While the box is checked, the field mirrors the inherited server.
			if (!useDefaultServer.getSelection()) {
				return child.getValue();
			} else {
				return parent.getValue();
			}
		}

		@Override
		public void commit(String value) {
			// With the box checked, null is committed to the child instead of the shown parent
			// value. This keeps the parent's server from being copied into the child preference.
			if (useDefaultServer.getSelection()) {
				child.commit(null);
			} else {
				child.commit(value);
			}
		}

		@Override
		public String getDefault() {
			if (useDefaultServer.getSelection()) {
				return parent.getDefault();
			} else {
				return child.getDefault();
			}
		}
	}

	@Override
	protected String getShareId() {
		return "com.hcl.test.hqs"; //$NON-NLS-1$
	}

	protected abstract ServerSelector createSelector(IPreferenceAccessor preferenceAccessor);

	protected abstract String getCSHelpId();

	@Override
	public void init(IWorkbench worbench) {
		setPreferenceStore(HqsPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected Control createContents(Composite parent) {
		content = new Composite(parent, SWT.NULL);
		content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		content.setLayout(new GridLayout());

		Control group = createServerGroup(content);
		group.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		fillExtra(content);
		// The box starts from the raw child value, not the switching one. A null or empty stored
		// server means the parent is followed and the field is locked.
		String server = accessor.getValue();
		boolean isDefault = server == null || server.isEmpty();
		useDefaultServer.setSelection(isDefault);
		selector.setModifiable(!isDefault);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(content, getCSHelpId());

		return content;
	}

	protected void fillExtra(Composite parent) {
	}

	private Control createServerGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		composite.setLayout(gl);

        useDefaultServer = new Button(composite, SWT.CHECK);
        useDefaultServer.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        useDefaultServer.setText(Messages.SERV_USE_DEFAULT);
        useDefaultServer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean checked = ((Button) e.widget).getSelection();
				selector.setModifiable(!checked);
				if (checked) {
					// Checking reloads so the field shows the parent's value. Unchecking leaves
					// the current text in place for editing.
					load();
				}
			}
		});

		selector.fillContents(composite);
		return composite;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// The selector's load rewrites the field only when the accessor's value differs from
			// it.
			load();
		}
	}

	protected void load() {
		selector.load();
	}

	@Override
	protected void performDefaults() {
		// Resets to following the parent rather than to the child's own default value.
		useDefaultServer.setSelection(true);
		selector.setModifiable(false);
		selector.load();
		super.performDefaults();
	}

	@Override
	protected boolean doPerformOk() {
		return selector.performOk();
	}

	@Override
	public boolean okToLeave() {
		return selector.okToLeave();
	}

	@Override
	public void contentChanged(Object selector, boolean userInitiated) {
		// Clears any earlier message first, because validate sets an error message only when it
		// fails.
		setMessage(null);
		setValid(this.selector.validate());
	}
}
