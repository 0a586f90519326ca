/*
 * Title-area dialog that edits one CBTime value through a TimeSelector control, shown beside a
 * caller-supplied label, with the description as the title-area message. Callers must call init
 * before opening, since createDialogArea reads the time, label and description that init stores.
 * The selector's validity callbacks set or clear the error message and enable or disable the OK
 * button. Pressing OK passes the CBTime from init to the selector before closing, and getTime
 * returns that same instance.
 */
package com.hcl.test.rm.service.ui.internal.dialog;

import com.hcl.test.rm.service.ui.internal.controls.TimeSelector;
import com.ibm.rational.common.test.editor.framework.kernel.extensions.LT_HelpListener;
import com.ibm.rational.test.common.models.behavior.CBTime;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TimeSelectionDialog extends TitleAreaDialog {
	private CBTime time;
	private String description;
	private TimeSelector timeSelector;
	private String label;
	
	public TimeSelectionDialog(Shell parentShell) {
		super(parentShell);
	}
	
	public void init(CBTime time, String label, String description) {
		this.time = time;
		this.label = label;
		this.description = description;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent = (Composite) super.createDialogArea(parent);
		
		parent.getShell().setText(Messages.TimeSelectionDialog_Shell_Title);

		// Dialog Panel 
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL ,true, true));
		// Two columns so the label and the time selector sit on one row.
		composite.setLayout(new GridLayout(2, false));
		
		//Add parameter label
		Label l = new Label(composite, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		l.setText(label);
		
		// Add time selection field
		timeSelector = new TimeSelector() {
			@Override
			protected void invalid(String msg) {
				TimeSelectionDialog.this.setErrorMessage(Messages.TimeSelectionDialog_Invalid_Time_Error);
				super.invalid(msg);
				updateButtons(false);
			}
			
			@Override
			protected void valid() {
				TimeSelectionDialog.this.setErrorMessage(null);
				updateButtons(true);
			}
			
			private void updateButtons (boolean isOk) {
				// JFace builds the dialog area before the button bar, so a callback arriving
				// during construction finds no OK button yet.
				if (TimeSelectionDialog.this.getButton(Dialog.OK) != null) {
					TimeSelectionDialog.this.getButton(Dialog.OK).setEnabled(isOk);
				}
			}
		};
		Control c = timeSelector.createControl(composite);
		c.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		timeSelector.setTime(time);
		
		setTitle(Messages.TimeSelectionDialog_Dialog_Title);
		setMessage(description);
		LT_HelpListener.addHelpListener(parent, "com.hcl.test.rm.service.ui.wizard_set_time", true); //$NON-NLS-1$
		return (composite);
	}
	
	public CBTime getTime() {
		return time;
	}

	@Override
	protected void okPressed() {
		// Runs only on OK; cancelling skips handing the CBTime to the selector.
		timeSelector.getTime(time);
		super.okPressed();
	}
}
