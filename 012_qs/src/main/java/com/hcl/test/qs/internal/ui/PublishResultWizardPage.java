/*
 * Builds the wizard page where the user picks a results-registry server, a project, a result name
 * and tags before a result and its reports are published. createControl lays the widgets out in a
 * three-column grid. When the page becomes visible, and after each server change, testServer runs
 * testConnection in the wizard container, stores the outcome in connectionStatus and passes the
 * project list to the RegistryProjectSelector. validatePage, getAddedReports and
 * getExistingResultId all read connectionStatus, so it decides whether an existing result is being
 * updated and whether overwrite must be ticked. The getters read widgets, so they need
 * createControl to have run first.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.QSInstance;
import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IPublishedResult;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Serves as the ISelectorContext of its own project selector: the selector calls contentChanged
 * when the combo changes, and calls setMessage (inherited from the dialog page) to report that no
 * project is selected.
 */
public class PublishResultWizardPage extends WizardPage implements ISelectorContext {

    /**
     * Supplies the default name and tags, plus the test id and start date used to look up an
     * already published result.
     */
    protected final IResultDetails resultDetails;
    /**
     * Matched by report name against the reports of an existing result in getAddedReports.
     */
    protected final List<IReportDetails> reportsDetails;

    private RegistryProjectSelector projectSelector;

    /**
     * Replaced as a whole on each testServer call; the page cannot complete while its errorStatus
     * is non-null.
     */
    protected ConnectionResult connectionStatus;

    private Label projectNameLabel;
    private Label resultNameLabel;
    private Label tagsLabel;

    protected Text serverHostText;
    private Text resultNameText;
    private Button changeServerButton;
    private Text tagsText;
    private Button overwrite;
    private Link linkToUrr;

    /**
     * @param defaultProject
     *            Picks the project to display by default, may be <code>null</code>
     * @param resultDetails
     *            A reference to the result details
     * @param reportsDetails
     *            The details of the reports to publish
     */
    public PublishResultWizardPage(final RegistryProjectSelector.IDefaultProjectPicker defaultProject,
            final IResultDetails resultDetails,
            final List<IReportDetails> reportsDetails) {
        super("publishResultWizardPage"); //$NON-NLS-1$
        this.resultDetails = resultDetails;
        this.reportsDetails = reportsDetails;

        // A fresh ConnectionResult carries TRY_CONNECTION as its error, so the page stays
        // incomplete until a connection test succeeds.
        connectionStatus = new ConnectionResult();
        // Only the selector's model exists here; its combo and button are created later by
        // fillContent inside createControl.
        this.projectSelector = new RegistryProjectSelector(defaultProject, this);
    }

    @Override
    public void createControl(final Composite parent) {
        final Composite content = new Composite(parent, SWT.NONE);
        // Three columns: a label, a field, and a button; rows with fewer widgets span columns
        // instead.
        content.setLayout(new GridLayout(3, false));
        content.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Must run before convertVerticalDLUsToPixels is used for the tags height.
        initializeDialogUnits(content);

        Label label = new Label(content, SWT.WRAP);
        label.setText(Messages.SERVER_HOST);
        GridData labelData = new GridData(GridData.FILL, SWT.CENTER, false, false);
        label.setLayoutData(labelData);

        serverHostText = new Text(content, SWT.BORDER | SWT.WRAP);
        GridData serverHostData = new GridData(GridData.FILL, SWT.CENTER, true, false);
        serverHostText.setLayoutData(serverHostData);
        String defaultServerHost = HqsPlugin.getDefault()
                .getPreferenceStore()
                .getString("hqsServer"); //$NON-NLS-1$
        if (defaultServerHost != null) {
            serverHostText.setText(defaultServerHost);
        }
        // The host can only change through the dialog below, and each such change is followed by a
        // connection test.
        serverHostText.setEditable(false);

        changeServerButton = new Button(content, SWT.PUSH);
        changeServerButton.setText(Messages.CHANGE_SERVER);
        changeServerButton.setLayoutData(
                new GridData(GridData.FILL, SWT.CENTER, false, false));
        changeServerButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                NewServerDialog dialog = new NewServerDialog(
                        getShell(),
                        serverHostText.getText());
                // On OK the new host is tested with update set to true, so any failure shows as an
                // error rather than a plain message.
                if (dialog.open() == Window.OK) {
                    serverHostText.setText(dialog.getValue());
                    testServer(true);
                }
            }
        });

        // Separator of one big line
        Label separator = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData separatorData = new GridData(GridData.FILL, SWT.CENTER, true, false, 3, 1);
        separator.setLayoutData(separatorData);

        // Takes the first column; fillContent then adds the combo and the new-project button in
        // the other two.
        projectNameLabel = new Label(content, SWT.NONE);
        projectNameLabel.setText(Messages.PROJECT_NAME);
        GridData projectNameData = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
        projectNameLabel.setLayoutData(projectNameData);

        // The project name combo and the "new project" button
        projectSelector.fillContent(content);

        resultNameLabel = new Label(content, SWT.NONE);
        resultNameLabel.setText(Messages.RESULT_NAME);
        GridData resultNameLabelData = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
        resultNameLabel.setLayoutData(resultNameLabelData);

        resultNameText = new Text(content, SWT.SINGLE | SWT.BORDER | SWT.WRAP);
        GridData resultNameData = new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1);
        resultNameText.setLayoutData(resultNameData);
        if (resultDetails.getName() != null) {
            resultNameText.setText(resultDetails.getName());
        }
        // Every keystroke revalidates in update mode, so clearing the name shows
        // NEW_RESULT_MESSAGE as an error.
        resultNameText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(final ModifyEvent event) {
                setPageComplete(validatePage(true));
            }
        });

        tagsLabel = new Label(content, SWT.NONE);
        tagsLabel.setText(Messages.TAGS_NAME);
        GridData tagsLabelData = new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false);
        tagsLabel.setLayoutData(tagsLabelData);

        tagsText = new Text(content, SWT.MULTI | SWT.WRAP | SWT.BORDER);
        GridData tagsData = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1);
        tagsData.heightHint = convertVerticalDLUsToPixels(30);
        tagsText.setLayoutData(tagsData);
        // Skips empty tags and appends a separator only after a non-empty tag that is not the last
        // index; for example, ["a", "", "b"] gives "a, b", and ["a", "b", ""] gives "a, b, ",
        // which getTag reads back as ["a", "b"].
        List<String> tags = resultDetails.getTags();
        int size = tags.size();
        for (int i = 0; i < size; i++) {
            if (!tags.get(i).isEmpty()) {
                tagsText.append(tags.get(i));
                if (i < size - 1) {
                    tagsText.append(", "); //$NON-NLS-1$
                }
            }
        }

        // Spacer
        new Label(content, SWT.NONE);

        Label tagsHint = new Label(content, SWT.NONE);
        tagsHint.setText(Messages.TAGS_INSTRUCTION);

        overwrite = new Button(content, SWT.CHECK);
        overwrite.setText(Messages.OVERRIDE);
        GridData overwriteData = new GridData(GridData.FILL, SWT.CENTER, true, false, 3, 1);
        overwrite.setLayoutData(overwriteData);
        overwrite.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                setPageComplete(validatePage(true));
            }

        });
        // Stays disabled until validatePage finds an existing result with no new reports.
        overwrite.setEnabled(false);

        linkToUrr = new Link(content, SWT.NONE);
        // Grabs the spare vertical space and aligns to the end, so the link sits at the bottom of
        // the page.
        GridData linkData = new GridData(GridData.BEGINNING, SWT.END, false, true, 3, 1);
        linkToUrr.setLayoutData(linkData);
        // Both default and normal selection open e.text, the href of the clicked anchor, with the
        // system handler.
        linkToUrr.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(final SelectionEvent e) {
                Program.launch(e.text);
            }
        });

        PlatformUI.getWorkbench().getHelpSystem().setHelp(content, "com.hcl.test.hqs.wizard_publish"); //$NON-NLS-1$

        setDescription(Messages.PUBLISH_DESC);
        setTitle(Messages.PUBLISH_TITLE);

        setControl(content);
        // update is false, so the first problems show as plain messages instead of errors.
        setPageComplete(validatePage(false));
    }

    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Test the connection once the page is displayed
            Display.getCurrent().asyncExec(() -> {
                if (serverHostText.getText() != null) {
                    // update is false, so an unreachable default server shows as a message, not an
                    // error.
                    testServer(false);
                }
            });
        }
    }

    protected void
            testServer(final boolean update) {
        // Resets the link and the overwrite box first, so state from the previous server does not
        // remain if this test fails.
        linkToUrr.setVisible(false);
        overwrite.setEnabled(false);
        overwrite.setSelection(false);

        final QSInstance instance = QSIntegration.INSTANCE.newQualityServerInstance(serverHostText.getText());
        // A null instance yields a default ConnectionResult, which has an empty project list and
        // the TRY_CONNECTION error.
        connectionStatus = instance != null
                ? testConnection(instance)
                : new ConnectionResult();
        // setProjectList keeps the previous selection when a project with the same name is still
        // listed; otherwise it falls back to the picker or the first project.
        projectSelector.setProjectList(connectionStatus.projects);

        if (connectionStatus.rootUrl != null) {
            // URL.toString() with "/results" appended.
            String u = connectionStatus.rootUrl + "/results"; //$NON-NLS-1$

            linkToUrr.setVisible(true);
            linkToUrr.setText(Messages.NEW_SERVER_TITLE + ": <a href=\"" + u + "\">" + u + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // Relayouts the link so that it gets a size for its new text.
            linkToUrr.getParent().layout(new Control[] { linkToUrr });
        }

        setPageComplete(validatePage(update));
    }

    /**
     * errorStatus null means the connection and lookups succeeded; existing non-null means a
     * result with the same test id and start date is already published.
     */
    protected static class ConnectionResult {
        public String errorStatus;
        public List<IPublishedProject> projects;
        public URL rootUrl;
        public PublishedInfo existing;

        public ConnectionResult() {
            // The error status considered by default, until proven otherwise
            errorStatus = Messages.TRY_CONNECTION;
            projects = Collections.emptyList();
        }
    }

    /**
     * Keeps only the id and the set of report names, which getAddedReports uses for membership
     * tests.
     */
    protected static class PublishedInfo {
        public String resultId;
        public Set<String> reportNames;

        public PublishedInfo(final IPublishedResult result) {
            this.resultId = result.getId();
            this.reportNames = result.getReports().stream().map(r -> r.getName()).collect(Collectors.toSet());
        }
    }

    /**
     * Check the connection to the results registry
     *
     * @param instance
     *            The Quality Server instance
     */
    protected ConnectionResult testConnection(final QSInstance instance) {
        // Filled in by the runnable on the container's worker thread; run returns only after the
        // runnable ends, so the fields can be read afterwards.
        final ConnectionResult result = new ConnectionResult();
        final Thread[] thread = new Thread[1];

        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            @Override
            public void run(final IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
                // Three units of work: the connection test, the project list, and the lookup of an
                // existing result, each given one split.
                SubMonitor monitor = SubMonitor.convert(pm, 3);
                thread[0] = Thread.currentThread();
                monitor.setTaskName(Messages.TASK_CHECK_SERVER);
                // Test the connection
                result.errorStatus = instance.testConnection(monitor.split(1));
                result.projects = Collections.emptyList();
                // When the test fails, the later steps are skipped, so projects stays empty and
                // existing stays null.
                if (result.errorStatus == null) {
                    // Retrieve the project list
                    try {
                        monitor.setTaskName(Messages.TASK_RETRIEVE_PROJECTS);
                        result.rootUrl = instance.getUrl();
                        IResultsRegistry registry = instance.getResultsRegistry();
                        result.projects = registry.getPublishedProjects(monitor.split(1));

                        // Check if this is an update
                        String testId = resultDetails.getTestId();
                        Date startDate = resultDetails.getStartDate();
                        // A null result means this test run has not been published yet.
                        IPublishedResult r = registry.getResult(testId, startDate, monitor.split(1));
                        result.existing = r != null ? new PublishedInfo(r) : null;
                    } catch (IOException e) {
                        // Wrapped so run can propagate it. The caller then sets errorStatus, so
                        // validatePage sees this failure.
                        throw new InvocationTargetException(e);
                    }
                }
            }
        };

        try {
            // Forked and cancelable; a cancellation surfaces as the InterruptedException handled
            // below.
            getContainer().run(true, true, runnable);
        } catch (InvocationTargetException e) {
            // Failures are logged and marked as an error status; the partly filled result is
            // still returned.
            HqsPlugin.getDefault().logError(e.getCause());
            // Needed because errorStatus is already null when the failure comes from the project
            // or result lookup after a successful test.
            result.errorStatus = Messages.TRY_CONNECTION;
        } catch (InterruptedException e) {
            HqsPlugin.getDefault().logError(e);
            result.errorStatus = Messages.TRY_CONNECTION;
        }
        return result;
    }

    /**
     * @return The URR
     */
    public IResultsRegistry getResultRegistry() {
        // Creates a new instance from the trimmed host text on each call.
        QSInstance q = QSIntegration.INSTANCE.newQualityServerInstance(serverHostText.getText().trim());
        return q.getResultsRegistry();
    }

    /**
     * @return The project containing the published result
     */
    public IPublishedProject getProject() {
        // May be the selector's placeholder for a project made with the new-project button, whose
        // getId returns null.
        return projectSelector.getSelectedProject();
    }

    /**
     * @return The user specified result name
     */
    public String getResultName() {
        return resultNameText.getText().trim();
    }

    /**
     * @return <code>true</code> if the user decided to overwrite
     */
    public boolean getOverwrite() {
        return overwrite.getSelection();
    }

    /**
     * @return If non-<code>null</code>, the report details to add, these
     *         might not exist on the registry
     */
    public List<IReportDetails> getAddedReports() {
        // null means no existing result, while an empty list means the existing result already
        // holds every report; for example, existing {A, B} with reports A, B, C gives [C], and
        // with A, B gives [], which makes validatePage demand overwrite.
        if (connectionStatus.existing == null) {
            return null;
        } else {
            List<IReportDetails> ret = new ArrayList<>();
            for (IReportDetails rd : reportsDetails) {
                if (!connectionStatus.existing.reportNames.contains(rd.getReportName())) {
                    ret.add(rd);
                }
            }
            return ret;
        }
    }

    /**
     * @return If non-<code>null</code>, the current result id
     */
    public String getExistingResultId() {
        if (connectionStatus.existing == null) {
            return null;
        } else {
            return connectionStatus.existing.resultId;
        }
    }

    /**
     * @return A list of the tags entered in the wizard
     */
    public List<String> getTag() {
        String text = tagsText.getText().trim();
        if (text.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Each piece is trimmed; for example, "x, y ,z" gives [x, y, z], while "a,,b" gives
            // [a, "", b].
            String[] parts = text.split(","); //$NON-NLS-1$
            List<String> ret = new ArrayList<>();
            for (String part : parts) {
                ret.add(part.trim());
            }
            return ret;
        }

    }

    @Override
    public void contentChanged(final Object selector) {
        setPageComplete(validatePage(true));
    }

    /**
     * @return <code>true</code> when there is no problem with input
     */
    protected boolean validatePage(final boolean update) {
        // Clears the messages left by the previous validation before any check can set a new one.
        setErrorMessage(null);
        setMessage(null);
        if (serverHostText.getText().isEmpty()) {
            if (update) {
                setErrorMessage(Messages.TRY_CONNECTION);
            } else {
                setMessage(Messages.TRY_CONNECTION);
            }
            return false;
        }

        if (connectionStatus.errorStatus != null) {
            if (update) {
                setErrorMessage(connectionStatus.errorStatus);
            } else {
                setMessage(connectionStatus.errorStatus);
            }
            return false;
        }

        // The selector reports its own problem through setMessage, using ERROR in update mode and
        // INFORMATION otherwise.
        if (!projectSelector.validate(update)) {
            return false;
        }

        if (getResultName().isEmpty()) {
            if (update) {
                setErrorMessage(Messages.NEW_RESULT_MESSAGE);
            }
            return false;
        }

        List<IReportDetails> addedReports = getAddedReports();
        // Only an existing result that already holds every report to publish reaches this branch.
        if (addedReports != null && addedReports.isEmpty()) {
            // Allow to overwrite when there is no new report
            overwrite.setEnabled(true);
            if (!overwrite.getSelection()) {
                // Set whatever update is, since publishing here would replace the existing result.
                setErrorMessage(Messages.REQUEST_OVERRIDE);
                return false;
            }
        }

        return true;
    }
}
