package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.resultsregistry.IPublishedProject;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A model and UI to describe which HQS registry project a build/beta will be published to.
 *
 * Properly, I suppose this is an implementation of MVC, with {@link ISelectorContext} as the view.
 *
 */
public class RegistryProjectSelector {

    /**
     * The data model interface for a published project selector.
     *
     * The selector does not access HQS directly. The model does that.
     */
    public static interface IProjectModel {

        void setProject(IPublishedProject selectedProject);

        List<IPublishedProject> getAvailableProjects();

        IPublishedProject getProject();

        /**
         * @return Whether this instance SHOULD allow a new project to be created at all, in any context
         */
        default boolean wouldAllowCreateProject() {
            // The answer must not change while the UI exists, because it decides whether the New
            // button is created and later touched.
            return true;
        }

        /**
         * @return true if a project can be created in the current context, given the properties and contents of the instance
         */
        default boolean canCreateProject() {
            return wouldAllowCreateProject();
        }
    }

    /**
     * Support for choosing a default project from the available ones.
     *
     */
    public static interface IDefaultProjectPicker {

        IPublishedProject selectDefault(List<IPublishedProject> projects);

    }

    protected final ISelectorContext context;
    private final IProjectModel model;

    protected boolean enabled = true;

    protected Combo projectNameCombo;
    private Button newProjectButton;

    /**
     * Create a new registry project selector
     *
     * @param model the data model that describes the available projects and the selected project
     * @param context The UI context that lets this instance display something
     */
    public RegistryProjectSelector(IProjectModel model, ISelectorContext context) {
        this.model = model;
        this.context = context;
    }

    /**
     * Update the content - meaning the project list
     */
    public void update() {
        // Before fillContent there are no widgets; the model is read again when they are built.
        if (projectNameCombo != null) {
            refreshPublishedProjectNames();
            updateEnablement();
        }
    }

    private void setSelectedProject(IPublishedProject project) {
        model.setProject(project);
        if (projectNameCombo != null) {
            refreshPublishedProjectNames();
        }
        // Listeners are told of the change even when no combo has been built.
        context.contentChanged(this, true);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (projectNameCombo != null) {
            updateEnablement();
        }
    }

    /**
     * Build the UI in the given composite
     *
     * @param content the parent component to put the UI into
     */
    public void fillContent(Composite content) {
        projectNameCombo = new Combo(content, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        projectNameCombo.setLayoutData(gd);
        projectNameCombo.addModifyListener(projectModifyListener);

        if (model.wouldAllowCreateProject()) {
            newProjectButton = new Button(content, SWT.PUSH);
            newProjectButton.setText(Messages.NEW_PROJECT);
            newProjectButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
            newProjectButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    NewProjectDialog dialog = new NewProjectDialog(content.getShell(), model.getAvailableProjects());
                    if (dialog.open() == Window.OK) {
                        // The new project exists only in the model until published; it has no ID.
                        setSelectedProject(new NewProject(dialog.getValue()));
                    }
                }
            });
        }

        refreshPublishedProjectNames();
        updateEnablement();
    }

    private void updateEnablement() {
        projectNameCombo.setEnabled(enabled);
        if (model.wouldAllowCreateProject()) {
            newProjectButton.setEnabled(enabled && model.canCreateProject());
        }
    }

    /**
     * This listener keeps the project and the model's selectedProject in sync
     */
    private final ModifyListener projectModifyListener = new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent arg0) {
            // Item positions match getAvailableProjects order, and a pending new project is
            // appended last, so its index equals the list size.
            int index = projectNameCombo.getSelectionIndex();
            List<IPublishedProject> availableProjects = model.getAvailableProjects();
            if (index >= availableProjects.size()) {
                // this is probably the "new project" index, not much we can or should do beyond this, we probably can't init a new project
                return;
            }
            setSelectedProject(availableProjects.get(index));
        }
    };

    protected String getProjectName(IPublishedProject project) {
        if (project.getTeamSpace() != null) {
            // Team-space projects are shown as "name (team space)".
            StringBuilder sb = new StringBuilder(project.getName());
            sb.append(" ("); //$NON-NLS-1$
            sb.append(project.getTeamSpace().getDisplayName());
            sb.append(")"); //$NON-NLS-1$
            return sb.toString();
        }
        return project.getName();
    }

    /**
     * Refresh the list of projects in the results registry
     */
    protected void refreshPublishedProjectNames() {
        // A model without a project list yet leaves the combo as it is until a later update.
        if (model.getAvailableProjects() == null) {
            return;
        }
        // Must keep the order of getAvailableProjects so the modify listener can map a combo index
        // back to a project.
        List<String> names = model.getAvailableProjects().stream()
            .map(this::getProjectName).collect(Collectors.toList());

        // add the "new project" if the model already has one
        IPublishedProject selectedProject = model.getProject();
        if (selectedProject instanceof NewProject) {
            names.add(NLS.bind(Messages.PUBLISH_NEW_PROJECT, selectedProject.getName()));
        }

        // check for changes
        boolean itemsChanged = !Arrays.asList(projectNameCombo.getItems()).equals(names);

        // Without detaching, setItems, select and setText would fire modifyText, which calls
        // setSelectedProject and this method again.
        projectNameCombo.removeModifyListener(projectModifyListener);
        if (itemsChanged) {
            projectNameCombo.setItems(names.toArray(new String[0]));
        }

        if (selectedProject instanceof NewProject) {
            // The pending new project is always the last item.
            projectNameCombo.select(names.size() - 1);
        } else if (selectedProject != null) {
            // On a read-only combo this selects the item whose text matches; if no item matches,
            // nothing is selected.
            projectNameCombo.setText(getProjectName(selectedProject));
        } else {
            projectNameCombo.deselectAll();
        }
        projectNameCombo.addModifyListener(projectModifyListener);
    }

    public boolean validate(boolean update) {
        if (model.getProject() == null) {
            String message;
            // No projects at all: the message depends on whether one may be created here.
            if (model.getAvailableProjects().isEmpty()) {
                if (model.canCreateProject()) {
                    message = Messages.PROJECT_NONE;
                } else {
                    message = Messages.PROJECT_NONE_AVAILABLE;
                }
            } else {
                message = Messages.PROJECT_PROMPT;
            }
            // When update is true the missing project is shown as an error, otherwise as
            // information; either way validation fails.
            context.setMessage(message, update ? IMessageProvider.ERROR : IMessageProvider.INFORMATION);
            return false;
        }
        return true;
    }

    private static class NewProject implements IPublishedProject {
        private final String name;

        public NewProject(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getId() {
            // A null ID marks a project not yet created in the registry.
            return null;
        }
    }
}
