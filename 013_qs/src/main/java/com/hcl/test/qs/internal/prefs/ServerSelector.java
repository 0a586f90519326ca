/*
 * Manages a server address field with a status line and a test button, and commits the address
 * through a preference accessor. Typing runs only a quick URL check, leaving status null to mean a
 * full check is pending. The test button, Return, load, defaults and the OK or leave paths run the
 * full check, which builds a ServerInstance with any stored offline token and runs the subclass's
 * checks under a progress dialog. A 401 from unified reporting prompts for a token, stores it and
 * checks again.
 */
package com.hcl.test.qs.internal.prefs;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.prefs.util.IPreferenceAccessor;
import com.hcl.test.qs.internal.ui.DialogRunnableWithProgress;
import com.hcl.test.qs.internal.ui.ISelectorContext;
import com.hcl.test.qs.internal.ui.OfflineTokenPromptDialog;
import com.hcl.test.qs.status.IServerStatus;
import com.hcl.test.qs.status.IServerStatusTask;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.URLStatus;
import com.hcl.test.qs.status.UnifiedReportingProjects;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public abstract class ServerSelector {
	protected final IPreferenceAccessor accessor;
	protected final ISelectorContext context;
	protected HostField hostField;
	protected Button checkButton;
	private Text statusText;
	private ControlDecoration decoration;
	private IServerStatus status;

	public ServerSelector(IPreferenceAccessor accessor, ISelectorContext context) {
		this.accessor = accessor;
		this.context = context;
	}

	public IPreferenceAccessor getPreferenceAccessor() {
		return accessor;
	}

	protected abstract String getHostExample();

	/**
	 * Adds the checks to run to the fresh status that each full check creates.
	 */
	protected abstract void setupServerChecks(ServerStatus status);

	protected abstract String getInvalidConnectionConfirmationMessage();

	protected abstract String getInvalidConnectionInformationMessage();

	public void setModifiable(boolean modifiable) {
		hostField.setModifiable(modifiable);
	}

	public String getServer() {
		return hostField.getValue();
	}

	public void fillContents(Composite content) {
		hostField = new HostField(content);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.widthHint = 500;
		hostField.getControl().setLayoutData(gd);

		Control statusLine = createStatusLine(content);
		statusLine.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}
	
	/**
	 * Warning and error get their own icons; every other severity, including INFORMATION, gets the
	 * information icon.
	 */
	private static String getDecoration(int severity) {
		switch (severity) {
		case IMessageProvider.WARNING:
			return FieldDecorationRegistry.DEC_WARNING;
		case IMessageProvider.ERROR:
			return FieldDecorationRegistry.DEC_ERROR;
		default:
			return FieldDecorationRegistry.DEC_INFORMATION;
		}
	}
	
	private void setStatusText(String text, int severity) {
		statusText.setText(text);
		statusText.setToolTipText(text);
		decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(getDecoration(severity)).getImage());
	}

	private Control createStatusLine(Composite parent) {
		Composite content = new Composite(parent, SWT.NULL);
		GridLayout gl2 = new GridLayout(2, false);
		gl2.marginHeight = 0;
		gl2.marginWidth = 0;
		content.setLayout(gl2);

		statusText = new Text(content, SWT.READ_ONLY);
		GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd2.horizontalIndent = 8;
		gd2.widthHint = 60;
		statusText.setLayoutData(gd2);
		decoration = new ControlDecoration(statusText, SWT.LEFT);
		// Until a check runs, the line shows the host example with an information icon.
		setStatusText(getHostExample(), IMessageProvider.INFORMATION);

		checkButton = new Button(content, SWT.PUSH);
		checkButton.setText(Messages.TCP_PREF_TEST);
		checkButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		checkButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkStatus(InformLevel.ALWAYS);
			}
		});
		return content;
	}

	public void load() {
		String value = accessor.getValue();
		// An unchanged value keeps the current status and skips another full check.
		if (!value.equals(hostField.getValue())) {
			hostField.setValue(accessor.getValue());
			checkStatus(InformLevel.NEVER);
		}
	}
	
	public void performDefaults() {
		hostField.setValue(accessor.getDefault());
		checkStatus(InformLevel.NEVER);
	}
	
	public boolean performOk() {
		// An empty address skips all checks and is committed as empty.
		if (!hostField.getValue().isEmpty()) {
			if (status == null) {
				// A full check always ends in setStatus with a non-null result, so status is set
				// by the time it is read below.
				checkStatus(InformLevel.NEVER);
			}
			if (!status.isOK()) {
				if (!MessageDialog.openConfirm(context.getShell(), context.getTitle(), getInvalidConnectionConfirmationMessage())) {
					return false;
				}
			} else if (!performOkWithStatusOk((ServerStatus)status)) {
				return false;
			}
		}
		accessor.commit(hostField.getValue());
		return true;
	}
	
	protected boolean performOkWithStatusOk(ServerStatus status) {
		return true;
	}
	
	public boolean validate() {
		// A null status (full check pending) counts as valid, and so does a remediable failure, so
		// the page stays valid while the user can still test again.
		boolean valid = status == null || status.isOK() || status.isRemediable();
		if (!valid) {
			context.setMessage(Messages.SERVER_INVALID_URL, IMessageProvider.ERROR);
		}
		return valid;
	}

	public boolean okToLeave() {
		// Unlike performOk, leaving never asks for confirmation. An unremediable failure blocks
		// leaving, while a remediable one is committed, with a warning only if the check ran just
		// now.
		if (!hostField.getValue().isEmpty()) {
			boolean justChecked = false;
			if (status == null) {
				checkStatus(InformLevel.NEVER);
				justChecked = true;
			}
			if (!status.isOK()) {
				if (!status.isRemediable()) {
					return false;
				} else if (justChecked) {
					MessageDialog.openWarning(context.getShell(), context.getTitle(), getInvalidConnectionInformationMessage());
				}
			} else if (!performOkWithStatusOk((ServerStatus)status)) {
				return false;
			}
		}
		accessor.commit(hostField.getValue());
		return true;
	}

	/**
	 * Status for an empty field. It is OK and not remediable, so the test button is disabled, and
	 * its error text puts the host example in the status line with an information icon.
	 */
	private final IServerStatusTask NONE = new IServerStatusTask() {

		@Override
		public boolean isRemediable() {
			return false;
		}

		@Override
		public boolean isOK() {
			return true;
		}

		@Override
		public String getError() {
			return getHostExample();
		}

		public void checkServer(ServerInstance serverInstance, List<IServerStatusTask> dependentTasks, IProgressMonitor pm) {
		}
	};

	/**
	 * Returns null if the URL looks valid and a full server check is needed.
	 */
	protected final IServerStatus getQuickStatus() {
		if (hostField.getValue().isEmpty()) {
			return NONE;
		}
		URLStatus status = new URLStatus(hostField.getValue());
		// A URL that passes still needs the full check, so null is returned rather than its OK
		// status.
		return status.isOK() ? null : status;
	}
	
	private void checkStatus(InformLevel informLevel) {
		IServerStatus status = getQuickStatus();
		if (status == null) {
			ServerInstance instance = null;
			try {
				URL url = new URL(hostField.getValue());
				String offlineToken = null;
				offlineToken = QSIntegration.INSTANCE.getOfflineToken(url);
				// Silent checks get the shorter limit, 3000 against 5000.
				instance = new ServerInstance(url, offlineToken, informLevel == InformLevel.NEVER ? 3000 : 5000);
				// setValue does not fire the modify listener, so rewriting the field here does not
				// reset the status to null.
				hostField.setValue(instance.getUrl().toString());
			} catch (MalformedURLException e) {
				HqsPlugin.getDefault().logError(e);
			}
			// NEVER passes no title, so no dialog opens. IF_ERROR reports failures only, and
			// ALWAYS also reports success.
			status = testConnection(instance, informLevel == InformLevel.NEVER ? null : context.getTitle(), informLevel == InformLevel.ALWAYS);
		}
		setStatus(status);
	}

	public static enum InformLevel {
		ALWAYS, IF_ERROR, NEVER
	}

	/**
	 * Runs the server checks; when prefTitle is set, the outcome is reported in a dialog.
	 */
	private ServerStatus testConnection(ServerInstance instance, String prefTitle, boolean informOnOk) {
		ServerStatus status = new ServerStatus();
		setupServerChecks(status);
		run(pm -> status.checkServer(instance, pm));
		if (prefTitle != null) {
			if (!status.isOK()) {
				// Reads the response code of the unified reporting check, so the cast and call
				// rely on setupServerChecks adding that check.
				int responseCode = ((UnifiedReportingProjects) status.get(UnifiedReportingProjects.class)).getResponseCode();
				if (responseCode == 401) {
					OfflineTokenPromptDialog dialog = new OfflineTokenPromptDialog(context.getShell());
					int result = dialog.open();
					if (result == Dialog.OK) {
						try {
							// The trimmed token is stored and the failed status is returned at
							// once. The queued recheck replaces it later and shows a dialog only
							// if that recheck also fails.
							QSIntegration.INSTANCE.putOfflineToken(instance.getAbsoluteUri().toString(), dialog.getValue().trim());
							// check again asynchronously, now with the stored token
							Display.getDefault().asyncExec(() -> checkStatus(InformLevel.IF_ERROR));
							return status;
						} catch (StorageException e) {
							// After the storage error, control falls through and the check's own
							// error is shown too.
							MessageDialog.openError(context.getShell(), prefTitle, NLS.bind(Messages.OT_STORAGE_FAILED, e.getMessage()));
						}
					}
				}
				MessageDialog.openError(context.getShell(), prefTitle, status.getError());
			} else if (informOnOk) {
				MessageDialog.openInformation(context.getShell(), prefTitle, Messages.TCP_PREF_SUCCESS);
			}
		}
		return status;
	}

	protected class HostField extends FocusAdapter implements ModifyListener {
		private final Text text;
		private String lastValue;

		public HostField(Composite parent) {
			text = new Text(parent, SWT.BORDER);
			lastValue = text.getText();
			text.addModifyListener(this);
			text.addFocusListener(this);
			text.addTraverseListener(e -> {
				if (e.detail == SWT.TRAVERSE_RETURN && checkButton.isEnabled()) {
					e.doit = false;
					checkStatus(InformLevel.IF_ERROR);
				}
			});
		}

		public void setModifiable(boolean modifiable) {
			text.setEnabled(modifiable);
		}

		/**
		 * Detaching the listener keeps programmatic changes from resetting the status. Updating
		 * lastValue means a later focus loss sees no change.
		 */
		public void setValue(String value) {
			text.removeModifyListener(this);
			text.setText(value);
			lastValue = value;
			text.addModifyListener(this);
		}

		public String getValue() {
			return text.getText();
		}

		private void valueChanged() {
			String newValue = text.getText();
			// Both focus loss and modify call this, and the lastValue test keeps a repeat call for
			// the same text from recomputing the status.
			if (!newValue.equals(lastValue)) {
				setStatus(ServerSelector.this.getQuickStatus());
			}
			lastValue = newValue;
		}

		public Control getControl() {
			return text;
		}

		@Override
		public void focusLost(FocusEvent arg0) {
			valueChanged();
		}

		@Override
		public void modifyText(ModifyEvent arg0) {
			valueChanged();
		}
	};

	public final IServerStatus getStatus() {
		return status;
	}

	protected void setStatus(IServerStatus status) {
		this.status = status;
		if (status == null) {
			setStatusText(Messages.SERVER_NEED_VALIDATION, IMessageProvider.WARNING);
		} else if (status.getError() != null) {
			setStatusText(status.getError(), status.isOK() ? IMessageProvider.INFORMATION : IMessageProvider.ERROR);
		} else {
			setStatusText(Messages.SERVER_VALIDATION_SUCCESS, IMessageProvider.INFORMATION);
		}
		// The test button stays enabled only while a check is pending or a failure could be
		// remedied.
		checkButton.setEnabled(status == null || status.isRemediable());
		context.contentChanged(this, true);
	}

	protected final void run(DialogRunnableWithProgress.UnsafeRunnable runnable) {
		DialogRunnableWithProgress.run(runnable, context.getShell());
	}
}
