/*
 * Builds the wizard page where a user names one result, edits its tags, chooses reports and
 * decides whether to overwrite, writing each edit straight into a single PublishResultTask. The
 * constructor hands the task to the inherited task list and gives the reports selector the task's
 * added reports. Each text or checkbox edit pushes the value into the task and then recomputes
 * page completion through validatePage. validatePage runs the superclass checks first, then the
 * task's own validation. Last, it demands that overwriting be allowed when the task adds no
 * reports.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.internal.ui.RegistryProjectSelector.IDefaultProjectPicker;

import java.util.Collections;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page to publish a result to the test results registry
 */
public class PublishResultWizardPage extends AbstractPublishResultWizardPage {
    /**
     * The one task this page edits; it may be null, and then fillContent builds no controls and
     * validatePage always fails.
     */
    protected final PublishResultTask task;
    private Text resultNameText;
    private Text tagsText;
    private Button overwrite;

    /** Constructor to set defaults. */
    public PublishResultWizardPage(IDefaultProjectPicker defaultProject, PublishResultTask task) {
        this(defaultProject, task, false);
    }

    /** Constructor to set defaults. */
    public PublishResultWizardPage(IDefaultProjectPicker defaultProject, PublishResultTask task,
            boolean usePreferencesFirst) {
        super("publishResultWizardPage", defaultProject, usePreferencesFirst); //$NON-NLS-1$
        this.task = task;
        setTasks(task != null ? Collections.singletonList(task) : Collections.emptyList());
        if (task != null) {
            // Only a non-null task offers its added reports to the selector; whether that list is
            // empty also decides if the overwrite box can be used.
            reportsSelector.setAvailableReports(task.getAddedReports());
        }
    }

    public PublishResultTask getTask() {
        return task;
    }

    @Override
    protected void setPageAttributes(Composite content) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(content, "com.hcl.test.hqs.wizard_publish"); //$NON-NLS-1$
        setDescription(Messages.PUBLISH_DESC);
        setTitle(Messages.PUBLISH_TITLE);
    }

    @Override
    public boolean fillContent(Composite content) {
        if (task == null) {
            return false;
        }
        // Put it all together to layout the dialog.
        Label resultNameLabel = new Label(content, SWT.NONE);
        resultNameLabel.setText(Messages.RESULT_NAME);
        GridData gd5 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        resultNameLabel.setLayoutData(gd5);

        resultNameText = new Text(content, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
        GridData gd6 = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        resultNameText.setLayoutData(gd6);
        resultNameText.setText(task.getResultName());
        // Each keystroke writes the name into the task before validating, so validation always
        // sees what the field shows.
        resultNameText.addModifyListener(e -> {
            task.setResultName(((Text) (Object) e.widget).getText());
            setPageComplete(validatePage(true));
        });

        Label tagsLabel = new Label(content, SWT.NONE);
        tagsLabel.setText(Messages.TAGS_NAME);
        GridData gd7 = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        tagsLabel.setLayoutData(gd7);

        tagsText = new Text(content, SWT.BORDER | SWT.WRAP | SWT.MULTI);
        GridData gd8 = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
        gd8.heightHint = convertHeightInCharsToPixels(3);
        tagsText.setLayoutData(gd8);
        tagsText.setText(PublishUtil.labelsAsString(task.getLabels()));
        // The task parses the raw text itself; the field starts from labelsAsString, which joins
        // tags with ", " and drops empty ones.
        tagsText.addModifyListener(e -> {
            task.setLabelsFromText(((Text) (Object) e.widget).getText());
            setPageComplete(validatePage(true));
        });

        // An empty label fills the label column so the hint sits under the tags field.
        new Label(content, SWT.NONE); // skip a space
        Label tagsHint = new Label(content, SWT.NONE);
        tagsHint.setText(Messages.TAGS_INSTRUCTION);
        tagsHint.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

        // the selector
        Label reportsLabel = new Label(content, SWT.NONE);
        reportsLabel.setText(Messages.REPORTS_NAME);
        reportsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        Control control = reportsSelector.createControl(content);
        GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
        gd.heightHint = convertHeightInCharsToPixels(3);
        control.setLayoutData(gd);

        overwrite = new Button(content, SWT.CHECK);
        overwrite.setText(Messages.OVERRIDE);
        GridData gd10 = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
        overwrite.setLayoutData(gd10);
        overwrite.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The checkbox state becomes the task's enabled flag, which updateOverwrite and
                // validatePage read to tell whether overwriting is allowed.
                task.setEnabled(((Button) (Object) e.widget).getSelection());
                setPageComplete(validatePage(true));
            }
        });
        // The checkbox is set from the task, and the selector's initial selection is copied in, so
        // the task matches the controls before any user edit.
        updateOverwrite();
        task.setReportsToPublish(reportsSelector.getSelection());

        return false;
    }

    @Override
    protected String getLinkMessage() {
        return Messages.RESULTS_URL_SINGULAR;
    }

    @Override
    public void contentChanged(Object selector, boolean userInitiated) {
        // Report selection changes go to the task; any other selector change refreshes the
        // overwrite box, but only when a task exists.
        if (selector == reportsSelector) {
            task.setReportsToPublish(reportsSelector.getSelection());
        } else if (task != null) {
            updateOverwrite();
        }
        // validate everything
        super.contentChanged(selector, userInitiated);
    }

    private void updateOverwrite() {
        // cannot enable when the task has added reports
        overwrite.setEnabled(false);
        overwrite.setSelection(false);
        // Example: no added reports and an enabled task give an enabled, checked box; with added
        // reports the box stays disabled and unchecked whatever isEnabled returns.
        boolean overwriteRequired = task.getAddedReports().isEmpty();
        overwrite.setEnabled(overwriteRequired);
        overwrite.setSelection(overwriteRequired && task.isEnabled());
    }

    @Override
    protected boolean validatePage(boolean update) {
        // Superclass checks run first, so a message they set is not replaced by task checks when
        // they fail.
        if (!super.validatePage(update)) {
            return false;
        }
        // compute the overall status; without a task there is nothing to publish
        if (task == null || !task.validate(update, this)) {
            return false;
        }
        // Example: no added reports and an unticked overwrite box give the REQUEST_OVERRIDE error
        // naming the result and leave the page incomplete; ticking the box clears this check.
        if (!task.isEnabled() && task.getAddedReports().isEmpty()) {
            setMessage(NLS.bind(Messages.REQUEST_OVERRIDE, task.getResultDescription()), DialogPage.ERROR);
            return false;
        }
        return true;
    }
}
