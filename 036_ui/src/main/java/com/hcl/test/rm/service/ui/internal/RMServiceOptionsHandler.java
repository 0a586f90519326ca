/*
 * Builds the resource monitoring section of the schedule options and binds it to the schedule's
 * RMServiceOptions. The section holds an enable checkbox, the data sources control, an
 * ignore-invalid-resources checkbox and an info label. displayOptions creates the widgets and ends
 * by calling refreshOptions, which loads or creates the options object and pushes its values into
 * the widgets. refreshOptions needs those widgets to exist, so it must not run before
 * displayOptions. Checkbox changes write back to the model only when the value differs, and then
 * mark the editor dirty. Toggling monitoring also updates the visibility of the dependent widgets
 * and marks the requirements tab dirty.
 */
package com.hcl.test.rm.service.ui.internal;

import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RmmodelFactory;
import com.hcl.test.rm.service.ui.internal.controls.RMServiceDataSourcesControl;
import com.ibm.rational.common.test.editor.framework.GridDataUtil;
import com.ibm.rational.common.test.editor.framework.TestEditorPlugin;
import com.ibm.rational.common.test.editor.framework.kernel.extensions.LT_HelpListener;
import com.ibm.rational.test.common.schedule.editor.AbstractScheduleEditor;
import com.ibm.rational.test.common.schedule.editor.options.ReqsOptionsHandler2;
import com.ibm.rational.test.common.schedule.editor.options.feature.AbstractCommonScheduleOptionHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class RMServiceOptionsHandler extends AbstractCommonScheduleOptionHandler {

	/**
	 * Assigned by refreshOptions; the listeners and helper methods read it, so they assume
	 * refreshOptions has already run.
	 */
	private RMServiceOptions options;
	private RMServiceDataSourcesControl sourcesControl;
	private Button enablerButton;
	private Button ignoreButton;

	public RMServiceOptionsHandler() {
	}

	public void refreshOptions() {
		this.options = (RMServiceOptions) getSchedule().getOptions(RMServiceOptions.class.getName());
		// For some reason, the option is not set
		if(this.options == null) {
			// A missing entry is created and added to the schedule here, without marking the
			// editor dirty.
			this.options = RmmodelFactory.eINSTANCE.createRMServiceOptions();
			getSchedule().addOptions(options);
		}
		
		// The checkbox is set first, then enableRMService receives the model's own value. Its
		// equality test therefore skips the dirty marking, and only the visibility is applied.
		enablerButton.setSelection( options.isEnableResourceMonitoring() );
		enableRMService(options.isEnableResourceMonitoring());
		
		ignoreButton.setSelection(options.isIgnoreInvalidResources());
		// Same pattern: the value already matches the model, so nothing is marked dirty.
		ignoreInvalidSource(options.isIgnoreInvalidResources());
		
		// Given last so the control receives the options object resolved above, including one just
		// created.
		sourcesControl.setInput(options);
	}

	@Override
	public void displayOptions(Composite parent) {

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 8;
		parent.setLayout(layout);
		parent.setLayoutData(GridDataUtil.createFill());

		enablerButton = new Button(parent, SWT.CHECK);
		enablerButton.setText(Messages.RMServiceOptionsHandler_Options_Enabler_Label);
		enablerButton.setBackground(parent.getBackground());
		enablerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableRMService(enablerButton.getSelection());
			}
		});

		// The anonymous subclass forwards the control's change notifications to this handler's
		// objectChanged.
		sourcesControl = new RMServiceDataSourcesControl( RMServiceOptionsHandler.this, (AbstractScheduleEditor) getTestEditor()) {
			protected void objectChanged(Object context) {
				RMServiceOptionsHandler.this.objectChanged(context);
			};
		};
		Control control = sourcesControl.createControl(parent);
		control.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		control.setData("help_manual", "true");
		
		ignoreButton = new Button( parent, SWT.CHECK );
		ignoreButton.setText(Messages.RMServiceOptionsHandler_Ignore_Invalid_Label);
		ignoreButton.setBackground(parent.getBackground());
		ignoreButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ignoreInvalidSource(ignoreButton.getSelection());
			}
		});
		
		LT_HelpListener.addHelpListener(control, ContextHelpIDs.RMS_OPTIONS, false);
		
		CLabel infoLabel = new CLabel( parent, SWT.NONE );
		infoLabel.setBackground(parent.getBackground());
		infoLabel.setImage( TestEditorPlugin.getDefault().getImageManager().getImage("info_tsk.gif") ); //$NON-NLS-1$
		infoLabel.setText( Messages.RMServiceOptionsHandler_TskOverridenSettingsLbl );

		// Called last because it reads the enabler button, the sources control and the ignore
		// button created above.
		refreshOptions();
	}

	protected void ignoreInvalidSource(boolean isIgnored) {
		// Comparing with the model first means a value equal to the stored one, such as
		// refreshOptions passing the stored false, leaves the editor clean.
		if(isIgnored != options.isIgnoreInvalidResources()) {
			options.setIgnoreInvalidResources(isIgnored);
			getTestEditor().markDirty();
		}
	}

	protected void enableRMService(boolean isEnabled) {
		if(isEnabled != options.isEnableResourceMonitoring()) {
			options.setEnableResourceMonitoring(isEnabled);
			getTestEditor().markDirty();
			markRequirementsDirty();	// 	The reqsOption changed, validate again.
		}
		// Visibility is applied on every call, even when the model did not change; this is how
		// refreshOptions shows or hides these widgets at load.
		sourcesControl.setVisible(isEnabled);
		ignoreButton.setVisible(isEnabled);
	}

	/**
	 * Mark the requirements tab as dirty
	 */
	public void markRequirementsDirty() {
		// When no requirements handler is found, nothing is marked.
		ReqsOptionsHandler2 reqsOptions = (ReqsOptionsHandler2) getLayoutProvider().getOptionsHandler(ReqsOptionsHandler2.class);
		if( reqsOptions != null ) {
			reqsOptions.markDirty();
		}
	}
}
