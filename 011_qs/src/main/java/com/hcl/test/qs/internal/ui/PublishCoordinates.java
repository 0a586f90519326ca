package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.ui.RegistryProjectSelector.IDefaultProjectPicker;
import com.hcl.test.qs.internal.ui.RegistryProjectSelector.IProjectModel;
import com.hcl.test.qs.internal.ui.RegistryServerSelector.IServerModel;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.IVersion;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.UnifiedReportingProjects;
import com.hcl.test.qs.status.UnifiedReportingStatus;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;

/**
 * This is the model for what must be published. You query the users about the target server and project. The details
 * are filled in.
 */
public class PublishCoordinates implements IServerModel, IProjectModel {
    /**
     * Work run under a progress monitor that may throw any exception.
     */
    private interface UnsafeRunnable {
        void run(IProgressMonitor pm) throws Exception;
    }

    private final IDefaultProjectPicker defaultProject;
    private final ISelectorContext context;
    /**
     * Starts empty so progress sizing and task loops work before setTasks is called.
     */
    private List<PublishResultTask> tasks = Collections.emptyList();

    // Internal state
    private URInstance instance;
    private IResultsRegistry registry;
    /**
     * Any non-null value means no successful check yet. While it is non-null, setTasks does no
     * remote check and doSetProject ignores selections.
     */
    private String errorStatus = Messages.TRY_CONNECTION;
    private boolean canCreateProjects;
    private int latestResponseCode;

    // List of possible projects on 'instance'
    public List<IPublishedProject> projects = Collections.emptyList();

    public IVersion version;
    private IPublishedProject selectedProject;

    /**
     * Create based on the key information.
     *
     * @param defaultProject returns a default project value given a list. This will be called if there is no explicitly
     *            selected project
     */
    public PublishCoordinates(IDefaultProjectPicker defaultProject, ISelectorContext context) {
        this.defaultProject = defaultProject;
        this.context = context;
    }

    /**
     * Set the tasks that must be published
     *
     * @param tasks the tasks
     */
    public void setTasks(List<PublishResultTask> tasks) {
        this.tasks = tasks;
        // if we've previously checked, then go adjust this
        if (instance != null && errorStatus == null) {
            // Tasks are re-checked against the remote only after a server check has succeeded.
            runModal(this::doCheckTasks);
        }
    }

    protected void runModal(UnsafeRunnable work) {
        final Thread[] thread = new Thread[1];
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
                thread[0] = Thread.currentThread();
                try {
                    work.run(pm);
                } catch (Exception e) {
                    // IRunnableWithProgress only allows these two checked exceptions, so any
                    // failure is wrapped here and unwrapped to its cause when logged below.
                    throw new InvocationTargetException(e);
                }
            }
        };
        try {
            // Runs forked and cancelable. Failures are logged, not rethrown, so callers carry on
            // with whatever state the work managed to set.
            context.getRunnableContext().run(true, true, runnable);
        } catch (InvocationTargetException e) {
            HqsPlugin.getDefault().logError(e.getCause());
        } catch (InterruptedException e) {
            HqsPlugin.getDefault().logError(e);
        }
    }

    @Override
    public URInstance createServer(String server) {
        // Clear every derived field first, so a null server or a failed check leaves an empty
        // model with the TRY_CONNECTION status.
        instance = null;
        registry = null;
        errorStatus = Messages.TRY_CONNECTION;
        canCreateProjects = false;
        latestResponseCode = 0;
        projects = Collections.emptyList();
        version = null;
        // The old selection is kept only so it can be matched again by name on the new server.
        IPublishedProject previousSelectedProject = selectedProject;
        selectedProject = null;

        if (server == null) {
            return instance;
        }

        // try and refresh the server status

        doCreateAndCheckServer(server, previousSelectedProject);

        // On a 401, prompt for an offline token, store it and retry. The loop ends on any other
        // response code, a cancelled dialog or a storage failure.
        while (latestResponseCode == 401) {
            // need a token
            OfflineTokenPromptDialog dialog = new OfflineTokenPromptDialog(context.getShell());
            int result = dialog.open();
            // 0 is the JFace OK return code; any other value counts as cancel.
            if (result != 0) {
                // cancelled
                break;
            }
            try {
                // set the offline token and continue
                QSIntegration.INSTANCE.putOfflineToken(instance.getAbsoluteUri().toString(),
                        dialog.getValue().trim());
                // doCreateAndCheckServer assigns instance before checking, so instance is non-null
                // inside this loop.
                doCreateAndCheckServer(server, previousSelectedProject);
            } catch (StorageException e) {
                MessageDialog.openError(context.getShell(), Messages.PUBLISH_TITLE,
                        NLS.bind(com.hcl.test.qs.internal.prefs.Messages.OT_STORAGE_FAILED, e.getMessage()));
                break;
            }
        }

        return instance;
    }

    private void doCreateAndCheckServer(String server, IPublishedProject previousSelectedProject) {
        instance = QSIntegration.INSTANCE.newUnifiedReportingInstance(server);

        runModal(pm -> doCheckServer(instance, previousSelectedProject, pm));
    }

    /**
     * Performs all checks on the server
     *
     * @param instance
     * @param previousSelectedProject
     * @param pm monitor on the operation
     * @throws Exception
     */
    private void doCheckServer(URInstance instance, IPublishedProject previousSelectedProject, IProgressMonitor pm)
            throws Exception {
        // One unit for the server check plus one per task. For example, 3 tasks give 4 units, and
        // 3 of them are handed to doSetProject.
        SubMonitor monitor = SubMonitor.convert(pm, 1 + tasks.size());
        ServerStatus status = new ServerStatus();
        status.get(UnifiedReportingStatus.class);
        status.get(UnifiedReportingProjects.class);

        // perform the main check
        status.checkServer(instance, monitor.split(1));

        // update properties of the model
        this.instance = instance;
        errorStatus = status.getError();
        UnifiedReportingStatus urStatus = status.get(UnifiedReportingStatus.class);
        version = urStatus.getVersion();
        registry = urStatus.getRegistry();
        // registry is dereferenced only on success. On failure it may be null, which the
        // response-code line below allows for.
        if (errorStatus == null) {
            canCreateProjects = registry.canCreateProjects();
            // attempt to allocate previous project selection
            projects = status.get(UnifiedReportingProjects.class).getProjects();
            // createServer cleared selectedProject, so any non-null pick differs from it and
            // triggers the task checks. A null pick skips them.
            doSetProject(computeSelectedProject(previousSelectedProject), monitor.split(tasks.size()));
        }
        // 0 when no registry was obtained. Only 401 drives the token prompt loop in createServer.
        latestResponseCode = registry != null ? registry.getLatestResponseCode() : 0;
    }

    /**
     * Determines the latest selected project given the full set in the current 'instance'.
     *
     * @param previousSelectedProject
     * @return a project or null if not found. The default project will be used if all else fails
     */
    private IPublishedProject computeSelectedProject(IPublishedProject previousSelectedProject) {
        // Order of preference: the previous selection matched by name, then the picker's choice,
        // then the first listed project. The result is null only when the list is empty and the
        // picker returns null.
        IPublishedProject ret = null;

        // if we have something before, consider it again
        if (previousSelectedProject != null) {
            ret = projects.stream().filter(p -> p.getName().equals(previousSelectedProject.getName())).findFirst()
                    .orElse(null);
        }
        if (ret == null && defaultProject != null) {
            // first if we have a selected project to publish, then find it
            ret = defaultProject.selectDefault(projects);
        }

        if (ret == null && !projects.isEmpty()) {
            // use the first available one in the list
            ret = projects.get(0);
        }

        return ret;
    }

    @Override
    public List<IPublishedProject> getAvailableProjects() {
        return projects;
    }

    @Override
    public boolean canCreateProject() {
        return canCreateProjects;
    }

    @Override
    public IPublishedProject getProject() {
        return selectedProject;
    }

    @Override
    public void setProject(IPublishedProject project) {
        runModal(pm -> doSetProject(project, pm));
    }

    private void doSetProject(IPublishedProject project, IProgressMonitor pm) throws Exception {
        // check if need to update
        if (errorStatus != null || project == selectedProject) {
            return;
        }
        selectedProject = project;
        doCheckTasks(pm);
    }

    private void doCheckTasks(IProgressMonitor pm) throws Exception {
        SubMonitor monitor = SubMonitor.convert(pm, tasks.size());
        // With no selection, tasks are checked with a null project id.
        String projectId = selectedProject != null ? selectedProject.getId() : null;
        for (PublishResultTask task : tasks) {
            task.checkRemote(instance, version, projectId, monitor.split(1));
        }
    }

    public IResultsRegistry getRegistry() {
        return registry;
    }

    @Override
    public String getErrorStatus() {
        return errorStatus;
    }

    /**
     * Return an interpolated results page URl that should be opened (or approximately that)
     *
     * @return a remote URL on the server or null if not in valid state
     */
    public URL getResultsPageURL() {
        // A URL needs a registry and a selected project that has an id.
        if (registry == null || selectedProject == null || selectedProject.getId() == null) {
            return null;
        }
        return registry.getResultsPageUrl(selectedProject);
    }

}
