/*
 * Holds the server and project chosen for publishing and keeps each publish task's remote state in
 * step with them. Choosing a server clears all state, builds a Unified Reporting instance and
 * checks it in a modal progress run that loads the version, registry, project list and
 * create-project permission, then selects a project. When the server answers 401, the user is
 * asked for an offline token, which is stored before the check is retried, until the answer
 * differs, the dialog is cancelled or storing fails. Changing the project or the task list reruns
 * every task's remote check, but only while no server error is recorded.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.IVersion;
import com.hcl.test.qs.status.ServerStatus;
import com.hcl.test.qs.status.UnifiedReportingProjects;
import com.hcl.test.qs.status.UnifiedReportingStatus;

import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;

public class PublishCoordinates implements RegistryServerSelector.IServerModel, RegistryProjectSelector.IProjectModel
{
  /**
   * Work that may throw any exception; runModal adapts it to the runnable context.
   */
  private interface UnsafeRunnable
  {
    void run(IProgressMonitor monitor) throws Exception;
  }

  private final RegistryProjectSelector.IDefaultProjectPicker defaultProject;
  private final ISelectorContext context;
  /**
   * Starts empty so monitor sizing and the task loop work before setTasks is first called.
   */
  private List<PublishResultTask> tasks = Collections.emptyList();

  private URInstance instance;
  private IResultsRegistry registry;
  
  /**
   * Null only after a successful server check; project selection and task checks are skipped while
   * it is set.
   */
  private String errorStatus = Messages.TRY_CONNECTION;
  private boolean canCreateProjects;
  /**
   * HTTP code of the registry's latest request, or 0 when no registry was obtained; createServer
   * keeps prompting while it is 401.
   */
  private int latestResponseCode;
  
  public List<IPublishedProject> projects = Collections.emptyList();
  public IVersion version;

  private IPublishedProject selectedProject;

  public PublishCoordinates(RegistryProjectSelector.IDefaultProjectPicker defaultProject, ISelectorContext context)
  {
    this.defaultProject = defaultProject;
    this.context = context;
  }

  public void setTasks(List<PublishResultTask> tasks)
  {
    this.tasks = tasks;
    // Without a checked server there is nothing to compare against; the tasks are checked anyway
    // once a server check succeeds.
    if (instance != null && errorStatus == null)
      runModal(this::doCheckTasks);
  }

  protected void runModal(UnsafeRunnable work)
  {
    // Wrap the unsafe runnable, tunneling its exceptions through an InvocationTargetException
    final Thread[] thread = new Thread[1];
    IRunnableWithProgress runnable = new IRunnableWithProgress()
    {
      @Override
      public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException
      {
        thread[0] = Thread.currentThread();
        try
        {
          work.run(pm);
        }
        catch (Exception e)
        {
          throw new InvocationTargetException(e);
        }
      }
    };

    try
    {
      // Runs forked and cancellable; failures are only logged, so callers learn the outcome from
      // the state the work left behind.
      context.getRunnableContext().run(true, true, runnable);
    }
    catch (InvocationTargetException e)
    {
      HqsPlugin.getDefault().logError(e.getCause());
    }
    catch (InterruptedException e)
    {
      HqsPlugin.getDefault().logError(e);
    }
  }

  @Override
  public URInstance createServer(String server)
  {
    instance = null;
    registry = null;
    errorStatus = Messages.TRY_CONNECTION;
    canCreateProjects = false;
    latestResponseCode = 0;
    projects = Collections.emptyList();
    version = null;
    // Kept so that after reconnecting, the project with the same name can be selected again.
    IPublishedProject previousSelectedProject = selectedProject;
    selectedProject = null;
    
    if (server != null)
    {
      doCreateAndCheckServer(server, previousSelectedProject);
      while (latestResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
      {
        OfflineTokenPromptDialog dialog = new OfflineTokenPromptDialog(context.getShell());
        int result = dialog.open();
        if (result != Dialog.OK)
          break;

        try
        {
          // The trimmed token is keyed by the instance's absolute URI; instance is set here
          // because doCreateAndCheckServer ran first, and the retry then builds a fresh instance.
          QSIntegration.INSTANCE.putOfflineToken(instance.getAbsoluteUri().toString(), dialog.getValue().trim());
          doCreateAndCheckServer(server, previousSelectedProject);
        }
        catch (StorageException e)
        {
          MessageDialog.openError(context.getShell(), Messages.PUBLISH_TITLE, NLS.bind(com.hcl.test.qs.internal.prefs.Messages.OT_STORAGE_FAILED, e.getMessage()));
          break;
        }
      }
    }
    // Can be non-null even when the check failed; getErrorStatus tells the outcome.
    return instance;
  }

  private void doCreateAndCheckServer(String server, IPublishedProject previousSelectedProject)
  {
    instance = QSIntegration.INSTANCE.newUnifiedReportingInstance(server);
    runModal(pm -> doCheckServer(instance, previousSelectedProject, pm));
  }

  private void doCheckServer(URInstance instance, IPublishedProject previousSelectedProject, IProgressMonitor pm) throws Exception
  {
    // One unit for the server check, then one per task for the checks run by the project
    // selection.
    SubMonitor monitor = SubMonitor.convert(pm, 1 + tasks.size());

    ServerStatus status = new ServerStatus();
    status.get(UnifiedReportingStatus.class);
    status.get(UnifiedReportingProjects.class);
    status.checkServer(instance, monitor.split(1));

    this.instance = instance; 

    errorStatus = status.getError();

    UnifiedReportingStatus urStatus = (UnifiedReportingStatus) status.get(UnifiedReportingStatus.class);
    // Read before the error test, so version and registry can be set even when the check reported
    // an error.
    version = urStatus.getVersion();
    registry = urStatus.getRegistry();
  
    if (errorStatus == null)
    {
      canCreateProjects = registry.canCreateProjects();
      projects = ((UnifiedReportingProjects) status.get(UnifiedReportingProjects.class)).getProjects();

      // selectedProject was cleared in createServer, so doSetProject checks the tasks unless no
      // project could be chosen.
      doSetProject(computeSelectedProject(previousSelectedProject), monitor.split(tasks.size()));
    }
    // Taken even on error so that a 401 reaches createServer's retry loop.
    latestResponseCode = registry != null ? registry.getLatestResponseCode() : 0;
  }

  /**
   * Prefers the project named like the previous selection, then the default picker's choice, then
   * the first listed; e.g. previous "Perf" not in [A, B] and no default gives A, and an empty list
   * gives null.
   */
  private IPublishedProject computeSelectedProject(IPublishedProject previousSelectedProject)
  {
    IPublishedProject ret = null;
    if (previousSelectedProject != null)
      ret = projects.stream().filter(p -> p.getName().equals(previousSelectedProject.getName())).findFirst().orElse(null);
    if (ret == null && defaultProject != null)
      ret = defaultProject.selectDefault(projects);
    if (ret == null && !projects.isEmpty())
      ret = projects.get(0);
    return ret;
  }
  
  @Override
  public List<IPublishedProject> getAvailableProjects()
  {
    return this.projects;
  }

  @Override
  public boolean canCreateProject()
  {
    return canCreateProjects;
  }

  @Override
  public IPublishedProject getProject()
  {
    return selectedProject;
  }

  @Override
  public void setProject(IPublishedProject project)
  {
    runModal(pm -> doSetProject(project, pm));
  }
  
  private void doSetProject(IPublishedProject project, IProgressMonitor pm) throws Exception
  {
    // Compared by identity; passing the selected object again rechecks nothing.
    if (errorStatus == null && project != selectedProject)
    {
      selectedProject = project;
      doCheckTasks(pm);
    }
  }

  private void doCheckTasks(IProgressMonitor pm) throws Exception
  {
    SubMonitor monitor = SubMonitor.convert(pm, tasks.size());
    // A null id makes every task's checkRemote find no existing result.
    String projectId = selectedProject != null ? selectedProject.getId() : null;
    for (PublishResultTask task : tasks)
    {
      task.checkRemote(instance, version, projectId, monitor.split(1));
    }
  }

  public IResultsRegistry getRegistry()
  {
    return registry;
  }

  @Override
  public String getErrorStatus()
  {
    return errorStatus;
  }

  public URL getResultsPageURL()
  {
    // Null when no registry or project is known, or the project has no id because it does not
    // exist on the server yet.
    if (registry == null || selectedProject == null || selectedProject.getId() == null)
      return null;
    return registry.getResultsPageUrl(selectedProject.getId());
  }
}
