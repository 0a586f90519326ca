/*
 * Asks for a new project name: blank input, and input that after trimming equals an existing
 * project's name, keep OK blocked, and the returned value is trimmed.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.resultsregistry.IPublishedProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog used to get the name of a new project, from the user.
 * 
 */
public class NewProjectDialog extends InputDialog {

	private static class Validator implements IInputValidator {

		private List<String> existingNames = new ArrayList<>();

		/**
		 * Project names are copied once at construction; projects added later are not seen by the
		 * check.
		 */
		public Validator(List<IPublishedProject> existingProject) {
			for (IPublishedProject p : existingProject) {
				existingNames.add(p.getName());
			}
		}

		@Override
		public String isValid(String input) {
			String s = input.trim();
			if (s.isEmpty()) {
				return Messages.NEW_VALUE;
			}
			// Exact, case-sensitive match on the trimmed input: " Foo " is rejected when "Foo"
			// exists.
			if (existingNames.contains(s)) {
				return Messages.PROJECT_NAME_ALREADY_USED;
			}
			return null;
		}

	}

	public NewProjectDialog(Shell parentShell, List<IPublishedProject> existingProjects) {
		super(parentShell, Messages.NEW_PROJECT_TITLE, Messages.NEW_PROJECT_MESSAGE, "", //$NON-NLS-1$
				new Validator(existingProjects));
	}

	@Override
	public String getValue() {
		String value = super.getValue();
		return value.trim(); // remove outside white spaces
	}
}
