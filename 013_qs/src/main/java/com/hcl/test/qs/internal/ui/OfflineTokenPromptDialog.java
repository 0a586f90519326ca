/*
 * Prompts for an offline token with no initial value; OK stays blocked while the trimmed input is
 * empty.
 */
package com.hcl.test.qs.internal.ui;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

public class OfflineTokenPromptDialog extends InputDialog {

	public OfflineTokenPromptDialog(Shell parentShell) {
		super(parentShell, Messages.OFFLINE_TOKEN_PROMPT_TITLE, Messages.OFFLINE_TOKEN_PROMPT_MESSAGE, null,
				new IInputValidator() {

					@Override
					public String isValid(String value) {
						return (value.trim().length() > 0) ? null : Messages.OFFLINE_TOKEN_PROMPT_EMPTY_ERROR;
					}
				});
	}

}
