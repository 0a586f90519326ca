package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.resultsregistry.IPublishedProject;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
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
 * A helper class to select a project amongst a list provided by a Quality Server
 */
public class RegistryProjectSelector {

    /**
     * If this interface is provided, it is used to select the default project
     */
    public interface IDefaultProjectPicker {
        /**
         * @param projects
         *            The list of remote projects
         * @return The one to display by default
         */
        IPublishedProject selectDefault(List<IPublishedProject> projects);
    }

    /**
     * May be null, in which case the first project is the fallback.
     */
    private final IDefaultProjectPicker defaultProject;
    protected final ISelectorContext context;

    /** The currently selected remote project */
    protected IPublishedProject selectedProject;

    /** The project list */
    protected List<IPublishedProject> projectList;

    /** Is the selector enabled */
    protected boolean enabled;

    protected Combo projectNameCombo;
    private Button newProjectButton;

    /**
     * @param defaultProject
     *            Default project picker
     * @param context
     *            The context notified of selection changes
     */
    public RegistryProjectSelector(final IDefaultProjectPicker defaultProject, final ISelectorContext context) {
        // Empty rather than null, so streams and size checks work before the first setProjectList.
        projectList = Collections.emptyList();
        enabled = true;
        this.defaultProject = defaultProject;
        this.context = context;
    }

    /**
     * @param projects
     *            The new list of projects to displays.
     *            The provided list is kept by reference.
     */
    public void setProjectList(final List<IPublishedProject> projects) {
        projectList = projects;
        // Recomputed on each list change. The old selection is kept by name, then the picker is
        // asked, then the first project is used.
        setSelectedProject(computeSelectedProject(projectList, selectedProject));
    }

    /**
     * @return The list of all matching projects, this list is kept by reference
     */
    public List<IPublishedProject> getProjectList() {
        return projectList;
    }

    /**
     * @param newList
     *            The new list of projects
     * @param previousProject
     *            The project selected before the list changed
     * @return The project to select by default
     */
    private IPublishedProject computeSelectedProject(final List<IPublishedProject> newList,
            final IPublishedProject previousProject) {
        IPublishedProject ret = null;

        // Keep the previously selected project when it is still in the list
        if (previousProject != null) {
            // Matched by name because a refreshed list holds new objects. A NewProject is kept
            // only if a server project now has the same name.
            ret = projectList.stream()
                    .filter(p -> p.getName().equals(previousProject.getName()))
                    .findFirst()
                    .orElse(null);
        }

        // Otherwise use the default picker
        if (ret == null && defaultProject != null) {
            ret = defaultProject.selectDefault(newList);
        }

        // Fall back on the first project
        if (ret == null) {
            if (!newList.isEmpty()) {
                ret = newList.get(0);
            }
        }
        return ret;
    }

    /**
     * Change the selected project to a remote project with the provided name
     *
     * @param name
     *            The name of the remote project
     */
    public void setSelectedProjectName(final String name) {
        // A null name clears the selection.
        Predicate<? super IPublishedProject> p = name == null ? null : project -> project.getName().equals(name);
        setSelectedProject(p);
    }

    /**
     * Change the selected project to a remote project with the provided id
     *
     * @param id
     *            The id of the remote project
     */
    public void setSelectedProjectId(final String id) {
        Predicate<? super IPublishedProject> p = id == null ? null : project -> project.getId().equals(id);
        setSelectedProject(p);
    }

    /**
     * Change the selected project to the first remote project matching
     * the provided predicate
     *
     * @param p
     *            The predicate to select the project
     */
    private void setSelectedProject(final Predicate<? super IPublishedProject> p) {
        // No match also clears the selection.
        setSelectedProject(p == null ? null : projectList.stream().filter(p).findFirst().orElse(null));
    }

    /**
     * @param p
     *            The project to select, may be <code>null</code>
     */
    private void setSelectedProject(final IPublishedProject p) {
        selectedProject = p;
        // Before fillContent there is no combo, so only the field changes.
        if (projectNameCombo != null) {
            refreshPublishedProjectNames();
        }
    }

    /**
     * @param enabled
     *            <code>true</code> to enable this selector and
     *            <code>false</code> to disable it
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (projectNameCombo != null) {
            updateEnablement();
        }
    }

    /**
     * Create the project combo and the new project button in the provided composite
     *
     * @param content
     *            The composite to fill
     */
    public void fillContent(final Composite content) {
        projectNameCombo = new Combo(content, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData comboData = new GridData(GridData.FILL, SWT.CENTER, true, false);
        projectNameCombo.setLayoutData(comboData);
        projectNameCombo.addModifyListener(projectModifyListener);

        newProjectButton = new Button(content, SWT.PUSH);
        newProjectButton.setText(Messages.NEW_PROJECT);
        newProjectButton.setLayoutData(
                new GridData(GridData.FILL, SWT.CENTER, false, false));
        newProjectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The chosen name becomes a NewProject, which exists only locally until published.
                NewProjectDialog dialog = new NewProjectDialog(content.getShell(), projectList);
                if (dialog.open() == Window.OK) {
                    selectedProject = new NewProject(dialog.getValue());
                    refreshPublishedProjectNames();
                }
            }
        });

        updateEnablement();
    }

    private void updateEnablement() {
        projectNameCombo.setEnabled(enabled);
        newProjectButton.setEnabled(enabled);
    }

    /** Synchronize the project list with the selected project */
    private final ModifyListener projectModifyListener = new ModifyListener() {
        @Override
        public void modifyText(final ModifyEvent event) {
            int index = projectNameCombo.getSelectionIndex();
            // The extra last entry, at index projectList.size(), is the pending new project, so
            // the selection is left as is.
            if (index == projectList.size()) {
                // This is a new project, do nothing
            } else {
                boolean wasNewProject = selectedProject instanceof NewProject;
                selectedProject = projectList.get(index);
                // Leaving a new project rebuilds the items so its extra entry disappears.
                if (wasNewProject) {
                    refreshPublishedProjectNames();
                }
            }
            // The context revalidates on every change.
            context.contentChanged(this);
        }
    };

    /**
     * Refresh the combo list of project names
     */
    protected void refreshPublishedProjectNames() {
        List<String> names = projectList.stream()
                .map(IPublishedProject::getName)
                .collect(Collectors.toList());
        if (selectedProject instanceof NewProject) {
            names.add(NLS.bind(Messages.PUBLISH_NEW_PROJECT, selectedProject.getName()));
        }
        // Detached while items are replaced, so repopulating does not run modifyText and overwrite
        // selectedProject.
        projectNameCombo.removeModifyListener(projectModifyListener);
        projectNameCombo.setItems(names.toArray(new String[0]));
        projectNameCombo.addModifyListener(projectModifyListener);

        if (selectedProject instanceof NewProject) {
            // The new-project entry is always last, matching the index check in the listener.
            projectNameCombo.select(names.size() - 1);
        } else if (selectedProject != null) {
            projectNameCombo.setText(selectedProject.getName());
        }
    }

    /**
     * Validate the selected project
     *
     * @param update
     *            <code>true</code> when in update mode, <code>false</code>
     *            in display mode
     * @return <code>true</code> if there is a project selected
     */
    public boolean validate(final boolean update) {
        // A NewProject counts as selected. Without any selection the prompt is an error in update
        // mode, otherwise information.
        if (selectedProject == null) {
            context.setMessage(Messages.PROJECT_PROMPT, update ? IMessageProvider.ERROR : IMessageProvider.INFORMATION);
            return false;
        }
        return true;
    }

    /**
     * @return The current selected project
     */
    public IPublishedProject getSelectedProject() {
        return selectedProject;
    }

    /**
     * Special project which is not created
     */
    private static class NewProject implements IPublishedProject {
        private final String name;

        public NewProject(final String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getId() {
            return null;
        }
    }
}
