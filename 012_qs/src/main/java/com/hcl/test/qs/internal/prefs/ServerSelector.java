package com.hcl.test.qs.internal.prefs;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.resultsregistry.IPublishedProject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Base class for the server selection controls.
 */
public abstract class ServerSelector {
    protected final PreferencePage context;

    protected HostFieldEditor hostField;

    protected Button checkButton;
    private Text statusText;
    private ControlDecoration decoration;

    private ServerStatus status;

    public enum InformLevel {
        ALWAYS, IF_ERROR, NEVER
    }

    public ServerSelector(PreferencePage context) {
        this.context = context;
    }

    protected abstract String getPreference();

    protected abstract String getTitle();

    protected abstract String getHostExample();

    protected abstract ServerInstance getServerInstance(String host);

    protected abstract void doTestConnection(ServerInstance server, ServerStatus status, IProgressMonitor pm)
            throws IOException;

    // Force implementation since these messages differ in each context.
    protected abstract String getInvalidConnectionConfirmationMessage();

    /**
     * Fills the given parent with controls required to edit this server.
     * 
     * @param content the content to populate.
     */
    public void fillContents(Composite content) {
        // Remembers the last text so the status is reset only when the host really changes. Events
        // that fire without a text change keep a status that has already been tested.
        hostField = new HostFieldEditor(getPreference(), getTitle(), content) {
            private String lastValue;

            @Override
            protected void doLoad() {
                // Records the loaded value so that loading the preference does not count as an
                // edit.
                super.doLoad();
                lastValue = getStringValue();
            }

            @Override
            protected void valueChanged() {
                super.valueChanged();
                String newValue = getStringValue();
                if (!newValue.equals(lastValue)) {
                    setStatus(getQuickStatus());
                }
                lastValue = newValue;
            }
        };
        hostField.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
        hostField.setPage(context);
        hostField.setPreferenceStore(context.getPreferenceStore());
        hostField.load();

        // Return runs the check instead of the default traversal, which would otherwise trigger
        // the page's default button. checkButton is created later in this method, but the listener
        // runs only after the method has returned.
        hostField.getTextControl(content).addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_RETURN && checkButton.isEnabled()) {
                e.doit = false;
                checkStatus(InformLevel.IF_ERROR);
            }
        });

        Control statusLine = createStatusLine(content);
        statusLine.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false,
                hostField.getNumberOfControls(), 1));
    }

    private void setStatusText(String text) {
        statusText.setText(text);
        statusText.setToolTipText(text);
    }

    private Control createStatusLine(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);

        GridLayout gl2 = new GridLayout(2, false);
        gl2.marginHeight = 0;
        gl2.marginWidth = 0;
        content.setLayout(gl2);

        statusText = new Text(content, SWT.READ_ONLY);
        setStatusText(getHostExample());
        GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd2.horizontalIndent = 8;
        gd2.widthHint = 60;

        statusText.setLayoutData(gd2);
        decoration = new ControlDecoration(statusText, SWT.LEFT);

        checkButton = new Button(content, SWT.PUSH);
        checkButton.setText(Messages.TCP_PREF_TEST);
        checkButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        checkButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                checkStatus(InformLevel.ALWAYS);
            }
        });

        // No status has been set yet, so the button reflects only the quick host check of the
        // loaded value.
        checkButton.setEnabled(hostField.isValidHost());
        return content;
    }

    public void performDefaults() {
        hostField.loadDefault();
    }

    /**
     * Check if the hostname is valid and, optionally, test if the connection is valid.
     */
    public boolean performOk() {
        // An empty host is stored without any check. checkStatus always leaves a non-null status,
        // so status.isOK() below cannot be reached with null.
        if (!hostField.getStringValue().isEmpty()) {
            if (status == null) {
                checkStatus(InformLevel.NEVER);
            }

            // Ask for confirmation to store an invalid preference value.
            if (!status.isOK()) {
                if (!MessageDialog.openConfirm(context.getShell(), context.getTitle(),
                        getInvalidConnectionConfirmationMessage())) {
                    return false;
                }
            }

            if (!performOkWithStatusOk()) {
                return false;
            }
        }
        hostField.store();
        return true;
    }

    /**
     * Called by performOk before storing a non-empty host.
     * Implemented by subclasses to add more control.
     *
     * @return false to cancel the OK processing.
     */
    protected boolean performOkWithStatusOk() {
        return true;
    }

    /**
     * errorStatus null means success and a non-null text means failure. The no-argument form
     * starts as a temporary failure with empty text, so doTestConnection must set errorStatus to
     * null to report success.
     */
    protected static class ServerStatus {
        public String errorStatus;
        public List<IPublishedProject> projects;

        private boolean isTemporary;

        public ServerStatus(String status) {
            this.errorStatus = status;
        }

        public ServerStatus() {
            this.errorStatus = "";//$NON-NLS-1$
            this.isTemporary = true;
        }

        public boolean isOK() {
            if (errorStatus == null) {
                return true;
            }
            return false;
        }

        /**
         * Temporary status are not cached as they could be changed in background and
         * must always be recomputed as requested.
         */
        public boolean isTemporary() {
            // Only a failed status can be temporary; a success is final and is reused.
            if (errorStatus == null || !isTemporary) {
                return false;
            }
            return true;
        }
    };

    /**
     * This is initialised before the subclass constructor body runs, so getHostExample must not
     * depend on subclass fields. setStatus compares against this instance by identity.
     */
    private final ServerStatus NONE = new ServerStatus(getHostExample());

    /**
     * @return the quick status which does not depends on the server, null, if not
     *         available.
     */
    @SuppressWarnings("nls")
    protected final ServerStatus getQuickStatus() {
        // An empty host yields NONE, which shows the example text. A null return means the host
        // passed the quick check and needs a server test.
        if (hostField.getStringValue().isEmpty()) {
            return NONE;
        }
        String error = hostField.validateHost();
        return error == null ? null : new ServerStatus(error);
    }

    /**
     * Force a check of the server startus and displays errors unless NEVER.
     *
     * @param informLevel action taken depending on the result of the status check.
     */
    public final void checkStatus(InformLevel informLevel) {
        // Status is initializes to the quick status if it exists.
        ServerStatus status = getQuickStatus();

        if (status == null) {
            ServerInstance instance = getServerInstance(hostField.getStringValue());

            // NEVER passes no title, so no dialog is shown. IF_ERROR shows a dialog only on
            // failure, and ALWAYS also reports success.
            status = testConnection(instance, informLevel == InformLevel.NEVER ? null : Messages.QS_PREF_TITLE,
                    informLevel == InformLevel.ALWAYS);
        }
        setStatus(status);
    }

    /**
     * Return the current status of this field.
     */
    public final ServerStatus getStatus() {
        return status;
    }

    /**
     * Set the given status, already known, as the current one.
     */
    protected void setStatus(ServerStatus status) {
        this.status = status;

        String decoration;

        if (status == null) {
            setStatusText(Messages.SERVER_NEED_VALIDATION);
            decoration = FieldDecorationRegistry.DEC_WARNING;
        } else if (status.errorStatus != null) {
            setStatusText(status.errorStatus);
            // NONE also carries text, but it is shown with an information icon rather than an
            // error icon.
            decoration = status != NONE ? FieldDecorationRegistry.DEC_ERROR : FieldDecorationRegistry.DEC_INFORMATION;
        } else {
            setStatusText(Messages.SERVER_VALIDATION_SUCCESS);
            decoration = FieldDecorationRegistry.DEC_INFORMATION;
        }

        // Quick errors, NONE and final results disable the button until the text changes. A
        // pending check or a temporary failure leaves it enabled so the check can be retried.
        checkButton.setEnabled(status == null || status.isTemporary());

        this.decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(decoration).getImage());
    }

    protected interface UnsafeRunnable {
        void run(IProgressMonitor pm) throws Exception;
    }

    /**
     * Runs in a forked, cancellable operation. Failures are logged and never rethrown, and
     * cancellation is ignored, so callers must read the outcome from state the runnable updated.
     */
    protected final void run(UnsafeRunnable runnable) {
        final Thread[] thread = new Thread[1];

        IRunnableWithProgress operation = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
                // Captured so that Cancel can interrupt a blocking call, not only set the monitor
                // flag.
                thread[0] = Thread.currentThread();
                try {
                    runnable.run(pm);
                } catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
            }
        };

        ProgressMonitorDialog dialog = new ProgressMonitorDialog(context.getShell()) {
            // Add an Interrupted exception on Cancel to the given runnable.
            @Override
            protected void cancelPressed() {
                thread[0].interrupt();
                super.cancelPressed();
            }
        };

        try {
            dialog.run(true, true, operation);
        } catch (InvocationTargetException e) {
            HqsPlugin.getDefault().logError(e.getTargetException());
        } catch (InterruptedException e) {
            // Ignore
        }
    }

    /**
     * Test the connection to the given server and displays a dialog with the
     * error if it fails.
     *
     * @param server     the server to test
     * @param title      the title of the dialog to popup or null to prevent
     *                   displaying a dialog
     * @param informOnOk whether to display a dialog when the connection succeeds
     * @return the status of the connection.
     */
    private ServerStatus testConnection(ServerInstance server, String title, boolean informOnOk) {
        // If the test throws or is cancelled before setting a result, this stays a temporary
        // failure and the button remains enabled.
        final ServerStatus status = new ServerStatus();
        run(pm -> doTestConnection(server, status, pm));

        if (title != null) {
            if (status.errorStatus != null) {
                MessageDialog.openError(context.getShell(), title, status.errorStatus);
            } else if (informOnOk) {
                MessageDialog.openInformation(context.getShell(), title, Messages.TCP_PREF_SUCCESS);
            }
        }
        return status;
    }

    /**
     * Field editor for a server host.
     */
    protected static class HostFieldEditor extends StringFieldEditor {
        /**
         * Last reported validity, used as the old value in IS_VALID events.
         */
        private boolean valid;

        public HostFieldEditor(String name, String labelText, Composite parent) {
            super(name, labelText, parent);
        }

        /**
         * Returns whether the text input represents a valid host.
         *
         * @return <code>true</code> if it is valid, and <code>false</code> if invalid
         */
        @SuppressWarnings("nls")
        @Override
        public boolean isValid() {
            // An empty value is accepted.
            if (getStringValue().isEmpty() || isValidHost()) {
                return true;
            }
            return false;
        }

        /**
         * Do a quick sanity check on the host.
         * 
         * @return true if the host looks valid.
         */
        public boolean isValidHost() {
            return QSIntegration.isValidHost(getStringValue());
        }

        /**
         * Do a quick sanity check of the host.
         * Return null if it looks valid.
         *
         * @return an error message or null.
         */
        @SuppressWarnings("nls")
        public String validateHost() {
            return QSIntegration.validateHost(getStringValue());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void refreshValidState() {
            // Arguments are evaluated left to right, so the old value is read before the field is
            // updated.
            fireValueChanged(IS_VALID, valid, valid = isValid());
        }
    }
}
