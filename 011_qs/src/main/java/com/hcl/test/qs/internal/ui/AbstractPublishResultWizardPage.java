/*
 * Builds a wizard page that picks a registry server and project and shows a link to the project's
 * results page. The page owns one PublishCoordinates model, which the server and project selectors
 * share. It also acts as their ISelectorContext: selectors report edits through contentChanged,
 * which rebuilds the link from the model's results URL and recomputes page completion. Subclasses
 * add their own widgets through fillContent and supply the help/title attributes and the link
 * wording. Validation checks the server before the project, and the first failure stops it.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;

import java.net.URL;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * The main wizard page used to configure one or multiple publications of test results.
 */
public abstract class AbstractPublishResultWizardPage extends WizardPage implements ISelectorContext {
	/**
	 * Server and project selectors are both bound to the shared model, so a server change is
	 * visible to the project selector through that model.
	 */
	protected RegistryServerSelector serverSelector;
	protected RegistryProjectSelector projectSelector;
	/**
	 * Created with a false flag and this page as context; dialog settings are loaded and saved
	 * only through this selector.
	 */
	protected PublishedReportsSelector reportsSelector;
	/**
	 * Shared publication state: default project, tasks, chosen registry and project, and the
	 * derived results page URL.
	 */
	private PublishCoordinates model;
	/**
	 * Exists only after createControl; it stays hidden until the model yields a results page URL.
	 */
	private Link linkToUrr;

	/**
	 * Constructor for AbstractPublishResultWizardPage.
	 * 
	 * @param pageName       unique identifier for the page. Used for eclipse help.
	 * @param defaultProject default project
	 */
	public AbstractPublishResultWizardPage(String pageName, RegistryProjectSelector.IDefaultProjectPicker defaultProject) {
		this(pageName, defaultProject, false);
	}

	/**
	 * Constructor for AbstractPublishResultWizardPage.
	 * 
	 * @param pageName            unique identifier for the page. Used for eclipse
	 *                            help.
	 * @param defaultProject      default project
	 * @param usePreferencesFirst if true, loads the host address by default from the
	 *                            configured preference page.
	 */

	public AbstractPublishResultWizardPage(String pageName, RegistryProjectSelector.IDefaultProjectPicker defaultProject, boolean usePreferencesFirst) {
		super(pageName);
		// The model must exist before the selectors, because both selector constructors take it.
		this.model = new PublishCoordinates(defaultProject, this);
		this.serverSelector = new RegistryServerSelector(model, this);
		this.projectSelector = new RegistryProjectSelector(model, this);
		this.reportsSelector = new PublishedReportsSelector(false, this);

		// Set initial host value before updating initial content
		serverSelector.initialize(usePreferencesFirst);
	}

	protected void setTasks(List<PublishResultTask> tasks) {
		model.setTasks(tasks);
	}

	@Override
	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);

		// Three columns; the separator and the link span all three, so each takes a full row.
		GridLayout layout = new GridLayout(3, false);
		content.setLayout(layout);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		initializeDialogUnits(content);

		Label label;
		GridData gd;

		label = new Label(content, SWT.WRAP);
		label.setText(Messages.SERVER_HOST);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		label.setLayoutData(gd);

		serverSelector.fillContent(content);

		// Separator
		Label line = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData separatorData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		line.setLayoutData(separatorData);

		label = new Label(content, SWT.NONE);
		label.setText(Messages.PROJECT_NAME);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gd);
		
		projectSelector.fillContent(content);
		
        // The subclass's return value says whether its own content stretches vertically.
        boolean elastic = fillContent(content);

		// Link to the results page
		linkToUrr = new Link(content, SWT.NONE);
		// With elastic true the link does not grab extra height; with false it takes the leftover
		// height and, being END-aligned, sits at the bottom.
		gd = new GridData(SWT.BEGINNING, SWT.END, true, !elastic/* vertical filling */, 3, 1);
		gd.widthHint = 450;
		linkToUrr.setLayoutData(gd);
		// Both plain and default selection open the clicked anchor's href (e.text) with the
		// program the system associates with it.
		linkToUrr.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				Program.launch(e.text);
			}
		});
		
		setPageAttributes(content);
		
		setControl(content);
		// The initial completeness check passes update=false, unlike the user-driven checks later.
		setPageComplete(validatePage(false));
	}

	protected abstract void setPageAttributes(Composite content);

	protected abstract boolean fillContent(Composite content);

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (visible) {
			// Defers the server selector's visibility handling until the current UI events finish;
			// Display.getCurrent() is only non-null on the UI thread.
			Display.getCurrent().asyncExec(serverSelector::setVisible);
		}
	}

	public IResultsRegistry getResultRegistry() {
		return model.getRegistry();
	}

	public IPublishedProject getProject() {
		return model.getProject();
	}

	@Override
	public IRunnableContext getRunnableContext() {
		return getContainer();
	}

	@Override
	public void contentChanged(Object selector, boolean userInitiated) {
		// Only server or project changes can change the results URL. The link is hidden first, so
		// a null URL leaves it hidden.
		if ((selector == serverSelector) || (selector == projectSelector)) {
			linkToUrr.setVisible(false);
			
			URL resultsPageURL = model.getResultsPageURL();
			
			if (resultsPageURL != null) {
				String u = resultsPageURL.toString();

				linkToUrr.setVisible(true);
				// The anchor's visible text and its href are the same URL string, inserted into
				// the subclass's message.
				linkToUrr.setText(NLS.bind(getLinkMessage(), "<a href=\"" + u + "\">" + u + "</a>"));
				
				// Repacking the shell gives the newly shown link text room.
				getContainer().getShell().pack();
			}
			
			projectSelector.update();
		}
		
		// Completion is recomputed for every selector, including ones not handled above.
		setPageComplete(validatePage(userInitiated));
	}
	
	protected abstract String getLinkMessage();

	protected boolean validatePage(boolean update) {
		// Old messages are cleared first so that only the selectors' and subclass's validation
		// sets the current one. The server short-circuits, so a project error appears only once
		// the server is valid.
		setErrorMessage(null);
		setMessage(null);

		if (!serverSelector.validate(update)) {
			return false;
		}
		
		return projectSelector.validate(update);
	}

	public void loadDialogSettings(IDialogSettings dialogSettings) {
		this.reportsSelector.loadDialogSettings();
	}

	public void saveDialogSettings(IDialogSettings dialogSettings) {
		this.reportsSelector.saveDialogSettings();
	}
}
