/*
 * Embeddable preference controls for entering a server URL, checking it, and saving it through an
 * IPreferenceAccessor. fillContents must run first, because it creates the host field, status line
 * and check button that every other method touches. Each edit runs a cheap URL-only check. A full
 * check runs the subclass's server checks inside a progress dialog and may show popups, depending
 * on InformLevel. The latest result is kept in status, shown in the status line, and read by
 * validate, performOk and okToLeave before the host text is committed.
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
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.security.storage.StorageException;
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

/** Main controls for the embeddable server selection controls */
public abstract class ServerSelector {
    protected final IPreferenceAccessor accessor;
    protected final ISelectorContext context;
    protected HostField hostField;
    protected Button checkButton;

    private Text statusText;
    private ControlDecoration decoration;
    /**
     * Latest check result. It is null before any check, and also when an edit leaves a well-formed
     * URL that still needs a full check.
     */
    private IServerStatus status;

    /** When to popup the server check results */
    public static enum InformLevel {
        /**
         * ALWAYS comes from the check button and also reports success. IF_ERROR comes from the
         * Return key and token rechecks. NEVER comes from load, performDefaults, performOk and
         * okToLeave; it shows no popups and uses the shorter check timeout.
         */
        ALWAYS, IF_ERROR, NEVER;
    }

    /** Creates new server selection controls using the specified accessors */
    public ServerSelector(IPreferenceAccessor accessor, ISelectorContext context) {
        this.accessor= accessor;
        this.context= context;
    }

    public IPreferenceAccessor getPreferenceAccessor() {
    	return accessor;
    }
   
    /** Returns an example of a valid server */
    protected abstract String getHostExample();

    /** Setup any checks to be used by the embedded server selection control */
    protected abstract void setupServerChecks(ServerStatus status);

    /** Returns the message shown to the user when checks on a server fail and
     * any changes will be ignored */
    protected abstract String getInvalidConnectionConfirmationMessage();

    /** Returns the message shown to the user when checks on a server fail and
     * any changes will be saved */
    protected abstract String getInvalidConnectionInformationMessage();

    /** Sets whether or not the selector is modifiable */
    public void setModifiable(boolean modifiable) {
        hostField.setModifiable(modifiable);
    }

    /** Returns the current host text */
    public String getServer() {
        return hostField.getValue();
    }

    /** Creates the host field and status line in the given composite */
    public void fillContents(Composite content) {
        hostField= new HostField(content);
        GridData gd= new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gd.widthHint= 500;
        hostField.getControl().setLayoutData(gd);
        Control statusLine= createStatusLine(content);
        statusLine.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    }

    /**
     * Any severity other than ERROR or WARNING, including INFORMATION, gets the information icon.
     */
    private static String getDecoration(int severity) {
        switch(severity) {
        case IMessageProvider.ERROR: return FieldDecorationRegistry.DEC_ERROR;
        case IMessageProvider.WARNING: return FieldDecorationRegistry.DEC_WARNING;
        default: return FieldDecorationRegistry.DEC_INFORMATION;
        }
    }
    private void setStatusText(String text, int severity) {
        statusText.setText(text);
        // The same text goes into the tooltip so a long message stays readable in the narrow,
        // read-only field.
        statusText.setToolTipText(text);
        decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(getDecoration(severity)).getImage());
    }

    private Control createStatusLine(Composite parent) {
        Composite content= new Composite(parent, 0);
        GridLayout gl2= new GridLayout(2, false);
        gl2.marginHeight= 0;
        gl2.marginWidth= 0;
        content.setLayout(gl2);

        statusText= new Text(content, SWT.READ_ONLY);
        GridData gd2= new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd2.horizontalIndent= 8;
        gd2.widthHint= 60;
        statusText.setLayoutData(gd2);

        decoration= new ControlDecoration(statusText, SWT.LEFT);
        // Until a check runs, the status line shows the subclass's host example as information.
        setStatusText(getHostExample(), IMessageProvider.INFORMATION);


        checkButton= new Button(content, SWT.PUSH);
        checkButton.setText(Messages.TCP_PREF_TEST);
        checkButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        checkButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // An explicit button press reports every outcome, including a success popup.
                checkStatus(InformLevel.ALWAYS);
            }
        });

        return content;
    }

    /** Loads the preference proper into the control fields */
    public void load() {
        String value= accessor.getValue();
        // The host is reloaded and silently rechecked only when the stored value differs, so an
        // unchanged value keeps its current status.
        if (!value.equals(hostField.getValue())) {
            hostField.setValue(accessor.getValue());
            checkStatus(InformLevel.NEVER);
        }
    }

    /** Sets the default value into the display */
    public void performDefaults() {
        hostField.setValue(accessor.getDefault());
        checkStatus(InformLevel.NEVER);
    }

    /** Saves the selection */
    public boolean performOk() {
        // An empty host skips all checks and the empty text is committed as is.
        if (!hostField.getValue().isEmpty()) {
            if (status == null) {
                // After this silent check, status is non-null, because checkStatus always stores a
                // result.
                checkStatus(InformLevel.NEVER);
            }
            if (!status.isOK()) {
                // On a failing status the user must confirm saving anyway; cancelling returns
                // false and nothing is committed.
                if (!MessageDialog.openConfirm(context.getShell(), context.getTitle(), getInvalidConnectionConfirmationMessage())) {
                    return false;
                }
            } else {
                // An OK status for a non-empty host produced by checkStatus is a ServerStatus,
                // because a URLStatus is returned only when it fails; the subclass hook can still
                // veto the save.
                if (!performOkWithStatusOk((ServerStatus) status)) {
                    return false;
                }
            }
        }
        accessor.commit(hostField.getValue());
        return true;
    }

    /** Called by performOk when status is ok */
    protected boolean performOkWithStatusOk(ServerStatus status) {
        return true;
    }

    /** Checks if the settings are valid */
    public boolean validate() {
        // An unchecked host (null) and a remediable failure both count as valid; only a
        // non-remediable failure shows the invalid-URL error.
        boolean valid= status == null || status.isOK() || status.isRemediable();
        if (!valid) {
            context.setMessage(Messages.SERVER_INVALID_URL, IMessageProvider.ERROR);
        }
        return valid;
    }

    /** Returns true if OK to asynchronously lose focus of the preference page */
    public boolean okToLeave() {
        // Unlike performOk, a non-remediable failure blocks leaving without a prompt, and a
        // remediable failure is committed after at most a warning.
        if (!hostField.getValue().isEmpty()) {
            boolean justChecked= false;
            if (status == null) {
                checkStatus(InformLevel.NEVER);
                justChecked= true;
            }
            if (!status.isOK()) {
                if (!status.isRemediable()) {
                    return false;
                } else if (justChecked) {
                    MessageDialog.openWarning(context.getShell(), context.getTitle(), getInvalidConnectionInformationMessage());
                }
            } else {
                if (!performOkWithStatusOk((ServerStatus) status)) {
                    return false;
                }
            }
        }
        accessor.commit(hostField.getValue());
        return true;
    }

    /** null check so we don't run the heavyweight server status checks on no text */
    private final IServerStatusTask NONE= new IServerStatusTask() {
        @Override
        public boolean isRemediable() { return false; }
        @Override
        public boolean isOK() { return true; }
        @Override
        public String getError() { return getHostExample(); }
        @Override
        public void checkServer(ServerInstance serverInstance, List<IServerStatusTask> dependentTasks, IProgressMonitor pm) {}
    };

    /** Returns the status using only the text box, or null if a lengthier check needs to happen */
    protected final IServerStatus getQuickStatus() {
        // Non-empty text goes through URLStatus only; null means the URL passed and a full server
        // check is still needed, otherwise the failing URLStatus is returned as is.
        if (hostField.getValue().isEmpty()) {
            return NONE;
        } else {
            URLStatus status= new URLStatus(hostField.getValue());
            return status.isOK() ? null : status;
        }
    }

    /** Checks the status of the server and possibly informs the user */
    private void checkStatus(InformLevel informLevel) {
        // The quick check runs first, so only text that passes the URL check reaches the network
        // checks.
        IServerStatus status= getQuickStatus();
        if (status == null) {
            ServerInstance instance=  null;
            try {
                URL url= new URL(hostField.getValue());
                String offlineToken = null;
              	// Any offline token stored for this URL is attached to the instance used for the
              	// checks.
              	offlineToken = QSIntegration.INSTANCE.getOfflineToken(url);
                instance= new ServerInstance(url, offlineToken,
                        informLevel == InformLevel.NEVER ? ServerInstance.CHECK_TIMEOUT : ServerInstance.TEST_TIMEOUT);
                // Writes back the URL as the instance reports it; setValue suppresses modify
                // events, so this does not reset the status.
                hostField.setValue(instance.getUrl().toString());
            } catch (MalformedURLException e) {
                // The error is only logged; instance stays null and is still passed to
                // testConnection.
                HqsPlugin.getDefault().logError(e);
            }
            // A null title turns off every popup for NEVER, and the success popup is shown only
            // for ALWAYS.
            status= testConnection(instance,
                    informLevel == InformLevel.NEVER ?  null : context.getTitle(),
                            informLevel == InformLevel.ALWAYS);
            
        }
        setStatus(status);
    }

    //TODO: odd return value
    /** Checks the server status and possibly shows a popup detailing the connection/authentication results */
    private ServerStatus testConnection(final ServerInstance instance, final String prefTitle, final boolean informOnOk) {
        // A new status is built for each check, and the subclass registers its checks on it before
        // it runs.
        ServerStatus status= new ServerStatus();
        setupServerChecks(status);
        // The checks run under a progress dialog through run, which pops up any errors.
        run(pm -> status.checkServer(instance, pm));
        if (prefTitle != null) {
            if (!status.isOK()) {
                // A 401 from the reporting-projects check is treated as an authentication failure
                // and prompts for an offline token.
                int responseCode= status.get(UnifiedReportingProjects.class).getResponseCode();
                if (responseCode == 401) {
                    OfflineTokenPromptDialog dialog = new OfflineTokenPromptDialog(context.getShell());
                    int result = dialog.open();
                    // Result 0 is the dialog's OK button; cancelling falls through to the generic
                    // error popup below.
                    if (result == 0) {
                    	try {
                    		// The trimmed token is stored under the instance's absolute URI. A
                    		// recheck is then queued on the UI thread and this call returns
                    		// without the error popup.
                    		QSIntegration.INSTANCE.putOfflineToken(instance.getAbsoluteUri().toString(), dialog.getValue().trim());
                            // Re-check later with the stored token
                            Display.getDefault().asyncExec(() -> checkStatus(InformLevel.IF_ERROR));
                            return status;
                    	}catch (StorageException e) {
                      	  // A storage failure is reported, then execution falls through to the
                      	  // generic connection error as well.
                      	  MessageDialog.openError(context.getShell(), prefTitle,
		     				NLS.bind(Messages.OT_STORAGE_FAILED, e.getMessage()));                         		
                        }
                    }
                }
                // The error text is followed by a formatting hint built from the host example.
                String msg= status.getError() + "\n" + MessageFormat.format(Messages.ENSURE_URL_CORRECT_FORMAT,getHostExample());
                MessageDialog.openError(context.getShell(), prefTitle, msg);
            } else if (informOnOk) {
                MessageDialog.openInformation(context.getShell(), prefTitle, Messages.TCP_PREF_SUCCESS);
            }
        }
        return status;
    }

    /** Returns the current status */
    public final IServerStatus getStatus() {
        return status;
    }

    /** Stores the current status */
    protected void setStatus(IServerStatus status) {
        this.status= status;
        if (status == null) {
            // No status means a full check is pending, so a warning is shown and the check button
            // stays enabled.
            setStatusText(Messages.SERVER_NEED_VALIDATION, IMessageProvider.WARNING);
        } else if (status.getError() != null) {
            // Error text is shown as information when the status is OK (for example, NONE's host
            // example) and as an error otherwise.
            setStatusText(status.getError(), status.isOK() ? IMessageProvider.INFORMATION : IMessageProvider.ERROR);
        } else {
            setStatusText(Messages.SERVER_VALIDATION_SUCCESS, IMessageProvider.INFORMATION);
        }
        // The button is disabled whenever there is a status that is not remediable, such as NONE
        // for an empty host.
        checkButton.setEnabled(status == null || status.isRemediable());
        // Tells the hosting context that the contents changed, so the page can re-validate.
        context.contentChanged(this, true);
    }

    /** Executes the runnable, showing a progress dialog with errors popped up */
    protected final void run(DialogRunnableWithProgress.UnsafeRunnable runnable) {
        DialogRunnableWithProgress.run(runnable, context.getShell());
    }

    /** Tracks the (last) host value */
    protected class HostField extends FocusAdapter implements ModifyListener {
        private final Text text;
        private String lastValue;

        public HostField(Composite parent) {
            text= new Text(parent, SWT.BORDER);
            lastValue= text.getText();
            text.addModifyListener(this);
            text.addFocusListener(this);
            text.addTraverseListener(e -> {
                if (e.detail == SWT.TRAVERSE_RETURN && checkButton.isEnabled()) {
                    // Clearing doit cancels the traversal, so Return runs the check instead of
                    // also reaching the dialog's default button.
                    e.doit= false;
                    checkStatus(InformLevel.IF_ERROR);
                };
            });
        }
        public void setModifiable(boolean modifiable) {
            text.setEnabled(modifiable);
        }
        public void setValue(String value) {
            // The listener is removed so that setting the text programmatically does not trigger
            // valueChanged, which would replace the current status with a quick status.
            text.removeModifyListener(this);
            text.setText(value);
            lastValue= value;
            text.addModifyListener(this);
        }
        public String getValue() {
            return text.getText();
        }
        private void valueChanged() {
            String newValue= text.getText();
            // For example, typing a well-formed URL gives a quick status of null, so the status
            // line shows the need-validation warning and the check button turns on.
            if (!newValue.equals(lastValue)) {
                setStatus(getQuickStatus());
            }
            lastValue= newValue;
        }
        public Control getControl() {
            return text;
        }
        @Override
        public void focusLost(FocusEvent event) {
            valueChanged();
        }
        @Override
        public void modifyText(ModifyEvent event) {
            valueChanged();
        }
    }
}
