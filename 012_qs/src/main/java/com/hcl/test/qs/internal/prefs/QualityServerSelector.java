/*
 * Quality Server section of a preference page: on top of the generic host field and connection
 * test, it adds an auto-publish action combo and a project selector. A connection test also
 * fetches the server's published projects, and setStatus then enables the controls and preselects
 * the stored or first project. On OK, a selected project without an ID is first created on the
 * server, then the project ID and action are written to the preference store. fillContents must
 * run before setStatus or performDefaults, since both use the widgets it creates.
 */
package com.hcl.test.qs.internal.prefs;

import com.hcl.test.qs.QSInstance;
import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.ui.ISelectorContext;
import com.hcl.test.qs.internal.ui.PublishResultWizard;
import com.hcl.test.qs.internal.ui.RegistryProjectSelector;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.PublishAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class QualityServerSelector extends ServerSelector implements ISelectorContext
{

    protected RegistryProjectSelector projectSelector;
    protected Combo autoPublishCombo;
    private Label publishProjectLabel;
    /**
     * Action picked in the combo but not yet saved; it may be null, in which case the combo shows
     * no selection and null is stored on OK.
     */
    protected PublishAction autoPublishAction;
    private Label autoPublishLabel;

    public QualityServerSelector(PreferencePage context)
    {
        super(context);
        // This page is the selector's context, so the selector reports back through contentChanged
        // and setMessage.
        projectSelector = new RegistryProjectSelector(null, this);
    }

    @Override
    protected String getPreference()
    {
        return HQSPreferencesConstants.HQS_SERVER;
    }

    @Override
    protected String getTitle()
    {
        return Messages.QS_PREF_TITLE;
    }

    @Override
    protected String getHostExample()
    {
        return Messages.QS_PREF_EXAMPLE;
    }

    @Override
    public void fillContents(Composite content)
    {
        super.fillContents(content);

        Composite composite = new Composite(content, SWT.NONE);
        // Three columns: the auto-publish row uses a label, the combo and an empty filler label.
        GridLayout gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        composite.setLayout(gl);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        fillAutoPublish(composite);
        fillProjectSelector(composite);        
    }

    private void fillAutoPublish(Composite parent)
    {
        autoPublishLabel = new Label(parent, SWT.NONE);
        autoPublishLabel.setText(Messages.AUTO_PUBLISH);
        autoPublishLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        autoPublishCombo = new Combo(parent, SWT.READ_ONLY);
        autoPublishCombo.setItems(PublishAction.labels());
        autoPublishCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The combo index is mapped to the enum by position, which requires
                // PublishAction.labels() to list labels in values() order; the project selector is
                // usable only when publishing is not OFF.
                autoPublishAction = PublishAction.values()[autoPublishCombo.getSelectionIndex()];
                projectSelector.setEnabled(autoPublishAction != PublishAction.OFF);
            }
        });
        // Starts from the stored action, not the default, so the page shows what is saved.
        autoPublishAction =
            PublishAction.parse(context.getPreferenceStore().getString(HQSPreferencesConstants.AUTO_PUBLISH_ACTION));
        updateAutoPublishCombo();

        new Label(parent, SWT.NONE);
    }
    
    private void updateAutoPublishCombo () {
        // -1 clears the selection; otherwise the ordinal is the combo index, e.g. the third
        // PublishAction constant selects item 2.
        int index = autoPublishAction == null ? -1 : autoPublishAction.ordinal();
        autoPublishCombo.select(index);
    }

    private void fillProjectSelector(Composite parent)
    {
        publishProjectLabel = new Label(parent, SWT.WRAP);
        publishProjectLabel.setText(Messages.QS_PREF_PROJECT);
        publishProjectLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        projectSelector.fillContent(parent);
    }

    @Override
    public void performDefaults()
    {
        super.performDefaults();
        // Reverts the action to the store's default (OFF, from the initializer) and clears the
        // project choice; none of this reaches the store before performOkWithStatusOk.
        autoPublishAction =
            PublishAction.parse(context.getPreferenceStore().getDefaultString(HQSPreferencesConstants.AUTO_PUBLISH_ACTION));
        updateAutoPublishCombo();
        projectSelector.setSelectedProjectName(null);
    }

    @Override
    protected boolean performOkWithStatusOk()
    {
        // With publishing OFF the stored project ID is left untouched and only the action is
        // saved.
        if (autoPublishAction != PublishAction.OFF)
        {
            IPublishedProject project = projectSelector.getSelectedProject();
            if (project != null)
            {
                String projectName = project.getName();
                String projectId = project.getId();
                // A null ID means the project has no ID from the server yet, so it is created on
                // the host currently in the field, and the returned value goes through
                // PublishResultWizard.extractId.
                if (projectId == null)
                {
                    projectId = createProject(projectName, QSIntegration.INSTANCE.newQualityServerInstance(hostField.getStringValue()));
                    // Returning here skips both setValue calls, so neither the project nor the
                    // action is saved.
                    if (projectId == null)
                    {
                        // There was an error and was reported to the user
                        return false;
                    }

                    projectId = PublishResultWizard.extractId(projectId);

                    // Keep the selector's list in sync with the newly created project
                    List<IPublishedProject> list = addProject(projectName, projectId);
                    projectSelector.setProjectList(list);
                    projectSelector.setSelectedProjectId(projectId);
                }

                context.getPreferenceStore().setValue(HQSPreferencesConstants.AUTO_PUBLISH_PROJECT, projectId);
            }
        }
        // The action is saved on every path that reaches here, including when auto-publish is on
        // but no project is selected.
        context.getPreferenceStore().setValue(HQSPreferencesConstants.AUTO_PUBLISH_ACTION,
            autoPublishAction != null ? autoPublishAction.toString() : null);
        return true;
    }

    @Override
    protected String getInvalidConnectionConfirmationMessage()
    {
        return Messages.QS_PREF_IGNORE_VALIDATION;
    }

    @Override
    protected void setStatus(ServerStatus status)
    {
        super.setStatus(status);
        // A null status counts as disconnected; a failed test disables the selector but leaves its
        // previous project list in place.
        boolean connected = status != null && status.isOK();
        setAutoPublishEnabled(connected);
        if (connected)
        {
            projectSelector.setProjectList(status.projects);
            // The stored project ID is tried first; e.g. a stored ID absent from a list of three
            // projects leaves nothing selected, so projects.get(0) is chosen.
            projectSelector.setSelectedProjectId(context.getPreferenceStore().getString(HQSPreferencesConstants.AUTO_PUBLISH_PROJECT));
            if (projectSelector.getSelectedProject() == null && !status.projects.isEmpty())
            {
                projectSelector.setSelectedProjectId(status.projects.get(0).getId());
            }
        }
    }

    private void setAutoPublishEnabled(boolean enabled)
    {
        autoPublishLabel.setEnabled(enabled);
        autoPublishCombo.setEnabled(enabled);
        publishProjectLabel.setEnabled(enabled);
        // The project selector needs both a connection and an action other than OFF; connected
        // with OFF leaves the combo enabled but the project selector disabled.
        projectSelector.setEnabled(enabled && autoPublishAction != PublishAction.OFF);
    }

    @Override
    protected ServerInstance getServerInstance(String host)
    {
        // Returns null for an empty or malformed host; without a scheme or port, https and port
        // 5443 are assumed.
        return QSIntegration.INSTANCE.newQualityServerInstance(host);
    }

    @Override
    protected void doTestConnection(ServerInstance instance, ServerSelector.ServerStatus status,
        IProgressMonitor pm) throws IOException
    {
        // Two work units: one for the connection test, one for the project listing.
        SubMonitor monitor = SubMonitor.convert(pm, 2);
        status.errorStatus = instance.testConnection(monitor.split(1));
        if (status.isOK())
        {
            try
            {
                // The cast relies on the instance being a QSInstance, as getServerInstance
                // produces.
                status.projects =
                    ((QSInstance) instance).getResultsRegistry().getPublishedProjects(monitor.split(1));
            } catch (IOException e)
            {
                // Log the error for troubleshooting
                HqsPlugin.getDefault().logError(e);
                status.projects = null;
            }

            // A listing that threw or returned null sets QS_PREF_NO_SERVICE as the error even
            // though the connection test passed.
            if (status.projects == null)
            {
                status.errorStatus = Messages.QS_PREF_NO_SERVICE;
            }
        }
    }

    protected String createProject(final String name, final QSInstance instance)
    {
        // A one-element array lets the anonymous runnable store the ID, since captured locals must
        // be effectively final; it is read after run.
        final String[] projectId = new String[1];
        run(new UnsafeRunnable()
        {
            @Override
            public void run(IProgressMonitor pm) throws IOException
            {
                projectId[0] = instance.getResultsRegistry().postProject(name, pm);
            }
        });

        // Null covers every case where the runnable stored no ID; the user sees an error dialog
        // and the caller gets null.
        if (projectId[0] == null)
        {
            // Tell the user the project could not be created
            MessageDialog.openError(context.getShell(), context.getTitle(), Messages.QS_PREF_PROJECT_CREATE_ERR);
        }
        return projectId[0];
    }

    @Override
    public void contentChanged(Object selector)
    {
        // Selection changes are only validated while publishing is on.
        if (autoPublishAction != PublishAction.OFF)
        {
            projectSelector.validate(true);
        }
    }

    @Override
    public void setMessage(String message, int severity)
    {
        // Forwards selector messages to the preference page's message area.
        context.setMessage(message, severity);
    }

    private List<IPublishedProject> addProject(String projectName, String projectId)
    {
        // Copies the selector's list so the new project is added without changing the list the
        // selector holds; the copy is then set as its new list.
        List<IPublishedProject> list = new ArrayList<IPublishedProject>(projectSelector.getProjectList());
        list.add(new PublishedProject(projectName, projectId));
        return list;
    }

    /**
     * Basic POJO implementation for internal use
     */
    private static class PublishedProject implements IPublishedProject
    {

        private String projectName;
        private String projectId;

        /**
         * Holds only a name and a server-assigned ID for a project appended to the selector's
         * list.
         */
        public PublishedProject(String projectName, String projectId)
        {
            this.projectName = projectName;
            this.projectId = projectId;
        }

        @Override
        public String getName()
        {
            return projectName;
        }

        @Override
        public String getId()
        {
            return projectId;
        }

    }

}
