/*
 * Asks for a server URL and adds a Test button. The validator reports an example message for empty
 * input and otherwise returns the result of `validateServerUrl`, where null means valid.
 * `validateInput` keeps Test enabled only when OK is. `testConnection` builds an instance from the
 * typed text, runs its connection test under a progress dialog, and shows the outcome in the
 * message area.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.URInstance;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog used to get the information needed to connect to a new instance,
 * from the user.
 * 
 *
 */
public class NewServerDialog extends InputDialog {

	protected static final class Validator implements IInputValidator {

		@Override
		public String isValid(String s) {
			if (s.isEmpty()) {
				return com.hcl.test.qs.internal.prefs.main.Messages.QS_PREF_EXAMPLE;
			}
			return ServerInstance.validateServerUrl(s);
		}
	}

	/**
	 * Button id used to create the Test button and to look it up again.
	 */
	private static final int TEST_ID = 2709;

	public NewServerDialog(Shell parentShell, String initialValue) {
		super(parentShell, Messages.NEW_SERVER_TITLE, Messages.NEW_SERVER_MESSAGE, initialValue, new Validator());
	}

	@Override
	protected void validateInput() {
		super.validateInput();
		// Test follows OK's state, so input that fails validation cannot be tested. Test exists by
		// then because it is created in `createButtonsForButtonBar`.
		getButton(TEST_ID).setEnabled(getButton(OK).isEnabled());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button testButton = createButton(parent, TEST_ID, Messages.TEST_SERVER, false);
		testButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Showing the test result changes the OK button state: restore it afterwards.
				Control button = getButton(OK);
				boolean okState = button.isEnabled();
				testConnection();
				button.setEnabled(okState);
			}
		});

		// The Test button is created before the standard buttons, so it is placed before OK and
		// Cancel.
		super.createButtonsForButtonBar(parent);
	}

	protected void testConnection() {
		URInstance instance = QSIntegration.INSTANCE.newUnifiedReportingInstance(getText().getText());
		// A one-element array lets the progress lambda hand its result back to this method.
		final String[] result = new String[1];

		DialogRunnableWithProgress.run(pm -> result[0] = instance.testConnection(pm), getShell());

		// A null result means the test succeeded. Either outcome goes through `setErrorMessage`,
		// which is why the listener above restores OK's state afterwards.
		if (null == result[0]) {
			setErrorMessage(com.hcl.test.qs.internal.prefs.Messages.SERVER_VALIDATION_SUCCESS);
		} else {
			setErrorMessage(result[0]);
		}
	}
}
