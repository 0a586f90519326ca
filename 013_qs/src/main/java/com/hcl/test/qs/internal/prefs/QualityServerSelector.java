/*
 * Quality server section of the preferences page: ServerSelector supplies the host field and
 * status handling under preference key hqsServer, and this class adds an auto-publish combo, a
 * registry project selector and a button that clears server history. The connection test first
 * checks the server, then fetches its published projects. setStatus uses the result to fill the
 * project list and to enable the widgets. On OK, the auto-publish action and project id are
 * written to the page's store, and a selected project that has no id yet is first created on the
 * server. As the ISelectorContext, it receives change and message callbacks from the project
 * selector.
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
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class QualityServerSelector extends ServerSelector implements ISelectorContext
{
    /**
     * Built with this object as its context, so edits in it call contentChanged and its messages
     * reach the page through setMessage.
     */
    protected RegistryProjectSelector projectSelector = new RegistryProjectSelector(null, this);
    protected Combo autoPublishCombo;
    private Label publishProjectLabel;
    /**
     * Mirrors the combo; the code allows it to be null, and null is not OFF, so the project
     * selector stays enabled in that case.
     */
    protected PublishAction autoPublishAction;

    private Label autoPublishLabel;
    
    public QualityServerSelector(PreferencePage context)
    {
        super(context);
    }

    @Override
    protected String getPreference()
    {
        return "hqsServer";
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

    //==============================================================
    // Contents
    //==============================================================

    @Override
    public void fillContents(Composite content)
    {
        super.fillContents(content);
        Composite composite = new Composite(content, SWT.NONE);
        // Three columns: fillAutoPublish pads its row with an empty third cell, and the
        // clear-history button spans all three.
        GridLayout gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        composite.setLayout(gl);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        
        fillAutoPublish(composite);
        fillProjectSelector(composite);
        fillClearHistory(composite);
    }

    private static void fillClearHistory(Composite composite)
    {
        Button clearServersButton = new Button(composite, SWT.PUSH);
        clearServersButton.setText(Messages.CLEAR_SERVER_HISTORY);
        clearServersButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
        clearServersButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                // Only after confirmation is the whole server history section removed from the
                // plugin's dialog settings, which drops every remembered server at once.
                if (MessageDialog.openConfirm(composite.getShell(), Messages.CLEAR_HISTORY_TITLE, Messages.CLEAR_HISTORY_MESSAGE))
                {
                    DialogSettings settings = (DialogSettings) HqsPlugin.getDefault().getDialogSettings();
                    settings.removeSection("com.hcl.test.qs.internal.ui.serverHistory");
                }
            };
        });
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
                // The combo items come from PublishAction.labels(), and the selection index is
                // used directly as the enum ordinal; the project selector is usable only while the
                // action is not OFF.
                autoPublishAction = PublishAction.values()[autoPublishCombo.getSelectionIndex()];
                projectSelector.setEnabled(autoPublishAction != PublishAction.OFF);
            }
        });
        
        // The initial value comes from the stored preference, and the combo already exists so it
        // can be selected right away.
        autoPublishAction = PublishAction.parse(context.getPreferenceStore().getString("autoPublishAction"));
        updateAutoPublishCombo();
        
        // The empty label fills the third column so the project row starts on a new line.
        new Label(parent, SWT.NONE);
    }

    private void updateAutoPublishCombo()
    {
        // An index of -1 clears the selection when no action is set; otherwise it uses the same
        // ordinal-to-item pairing as the selection listener.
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
        
        // Takes the store's default rather than its current value; the project choice is cleared
        // by passing null.
        autoPublishAction = PublishAction.parse(context.getPreferenceStore().getDefaultString("autoPublishAction"));
        updateAutoPublishCombo();
        
        projectSelector.setSelectedProjectName(null);
    }
    
    @Override
    protected boolean performOkWithStatusOk()
    {
        // With auto-publish on and a project selected, a project without an id is treated as new.
        // It is posted at the host field's address, its returned id goes through extractId, and
        // the project is added to the list and selected. Only then is the id stored under
        // autoPublishProject. If creation fails, the method returns false and nothing is saved,
        // autoPublishAction included.
        if (autoPublishAction != PublishAction.OFF)
        {
            IPublishedProject project = projectSelector.getSelectedProject();
            if (project != null)
            {
                String projectName = project.getName();
                String projectId = project.getId();
                if (projectId == null)
                {
                    projectId = createProject(projectName, QSIntegration.INSTANCE.newQualityServerInstance(hostField.getStringValue()));
                    if (projectId == null)
                    {
                        return false;
                    }
                    projectId = PublishResultWizard.extractId(projectId);
                    List<IPublishedProject> list = addProject(projectName, projectId);
                    projectSelector.setProjectList(list);
                    projectSelector.setSelectedProjectId(projectId);
                }
                context.getPreferenceStore().setValue("autoPublishProject", projectId);
            }
        }
        // Stored even when the action is OFF or no project is selected; null is stored when no
        // action is set.
        context.getPreferenceStore().setValue("autoPublishAction", autoPublishAction != null ? autoPublishAction.toString() : null);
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
        // A null status counts as not connected, and every auto-publish widget is then disabled.
        boolean connected = status != null && status.isOK();
        setAutoPublishEnabled(connected);
        if (connected)
        {
            projectSelector.setProjectList(status.projects);
            // Restores the stored project id; if it matches none of the fetched projects, the
            // first one is chosen, so a stored id absent from a three-project list selects element
            // 0.
            projectSelector.setSelectedProjectId(context.getPreferenceStore().getString("autoPublishProject"));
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
        // The project selector needs both a connection and an action other than OFF.
        projectSelector.setEnabled(enabled && autoPublishAction != PublishAction.OFF);
    }

    @Override
    protected ServerInstance getServerInstance(String host)
    {
        return QSIntegration.INSTANCE.newQualityServerInstance(host);
    }

    @Override
    protected void doTestConnection(ServerInstance instance, ServerStatus status, IProgressMonitor pm) throws IOException
    {
        // Two equal units of work: one for the connection test and one for fetching projects.
        SubMonitor monitor = SubMonitor.convert(pm, 2);
        status.errorStatus = instance.testConnection(monitor.split(1));
        // Projects are fetched only after a passing test. A fetch IOException is logged and, like
        // a null list, sets errorStatus to QS_PREF_NO_SERVICE.
        if (status.isOK())
        {
            try
            {
                // The cast matches getServerInstance, which builds the instance with
                // newQualityServerInstance.
                status.projects = ((QSInstance)instance).getResultsRegistry().getPublishedProjects(monitor.split(1));
            }
            catch (IOException e)
            {
                HqsPlugin.getDefault().logError(e);
                status.projects = null;
            }
            if (status.projects == null)
            {
                status.errorStatus = Messages.QS_PREF_NO_SERVICE;
            }
        }
    }

    protected String createProject(String name, final QSInstance instance)
    {
        // A one-element array lets the lambda given to run store the id, since a lambda cannot
        // assign a local variable; a null id shows an error dialog and is still returned.
        final String[] projectId = new String[1];
        run(monitor -> projectId[0] = instance.getResultsRegistry().postProject(name, monitor));
        if (projectId[0] == null)
        {
            MessageDialog.openError(context.getShell(), context.getTitle(), Messages.QS_PREF_PROJECT_CREATE_ERR);
        }
        return projectId[0];
    }

    @Override
    public void contentChanged(Object selector)
    {
        // Project validation runs only while auto-publish is on.
        if (autoPublishAction != PublishAction.OFF)
        {
            projectSelector.validate(true);
        }
    }

    @Override
    public void setMessage(String message, int severity)
    {
        context.setMessage(message, severity);
    }

    private List<IPublishedProject> addProject(String projectName, String projectId)
    {
        // Copies the selector's current list, so the new entry is added to the copy, which then
        // replaces the list.
        List<IPublishedProject> list = new ArrayList<>(projectSelector.getProjectList());
        list.add(new PublishedProject(projectName, projectId));
        return list;
    }
    
    /**
     * Holds a project created on this page, so it can be listed and selected before projects are
     * fetched again.
     */
    private static class PublishedProject implements IPublishedProject
    {
        private String projectName;
        private String projectId;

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
