package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.QSIntegration;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to prompt the user for a quality server name.
 */
public class NewServerDialog extends InputDialog {
    public NewServerDialog(Shell parentShell, String initialValue) {
        super(parentShell, Messages.NEW_SERVER_TITLE, Messages.NEW_SERVER_MESSAGE, initialValue, new Validator());
    }

    /**
     * Only accept a non-empty and valid host.
     */
    protected static final class Validator implements IInputValidator {
        @Override
        public String isValid(String s) {
            // Empty input returns the example text as the error, which keeps OK disabled while
            // still showing the expected format.
            if (s.isEmpty()) {
                return com.hcl.test.qs.internal.prefs.Messages.QS_PREF_EXAMPLE;
            }
            // A null result accepts the host.
            return QSIntegration.validateHost(s);
        }
    }
}
