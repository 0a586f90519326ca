/*
 * Runs a one-page wizard that publishes a single result with its reports to a results registry.
 * init builds the page with a default project picker fed either from the project id saved by this
 * wizard's last publish or from the auto-publish preference, depending on usePreferencesFirst. On
 * finish the publish runs forked and cancellable in the container: a project without an id is
 * first created on the server, then the task publishes into it, and the resulting id and location
 * are exposed to the caller. Dialog settings are saved only after a successful publish; errors are
 * shown and logged.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.util.URImageUtils;
import com.ibm.rational.ttt.common.protocols.ui.utils.POOL;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.statushandlers.StatusManager;

public class PublishResultWizard extends Wizard implements IWorkbenchWizard
{
  /**
   * Dialog-settings key for the project used by the last successful publish.
   */
  private static final String DS_LAST_PROJECT_ID = "lastProjectId";

  /**
   * Built from the constructor arguments and handed to the page; performFinish publishes the
   * page's task.
   */
  private PublishResultTask task;

  protected PublishResultWizardPage publishResultWizardPage;
  private String publishedProjectId;
  private PublishResultTask.PublishResult publishedResult;
  /**
   * Selects where getDefaultProject reads the default project id from.
   */
  private boolean usePreferencesFirst;

  public PublishResultWizard(IResultDetails resultDetails, List<IReportDetails> reportDetails)
  {
    this(resultDetails, reportDetails, false);
  }

  public PublishResultWizard(IResultDetails resultDetails, List<IReportDetails> reportDetails, boolean usePreferencesFirst)
  {
    task = new PublishResultTask(resultDetails, reportDetails);
    this.usePreferencesFirst = usePreferencesFirst;
    setWindowTitle(Messages.PUBLISH_TITLE);
    setDefaultPageImageDescriptor(URImageUtils.getImages().getImageDescriptor(POOL.WIZBAN, "publish_result_wiz.gif"));
    setNeedsProgressMonitor(true);
    
    final IDialogSettings pluginSettings = HqsPlugin.getDefault().getDialogSettings();
    // Section named after the runtime class's simple name and created on first use, so subclasses
    // keep separate settings.
    IDialogSettings wizardDialogSettings = pluginSettings.getSection(getClass().getSimpleName());
    if (wizardDialogSettings == null) {
        wizardDialogSettings = pluginSettings.addNewSection(getClass().getSimpleName());
    }
    
    setDialogSettings(wizardDialogSettings);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    // The page exists only after init, which must run before addPages adds it.
    publishResultWizardPage = new PublishResultWizardPage(getDefaultProject(selection), task, usePreferencesFirst);
    publishResultWizardPage.loadDialogSettings(getDialogSettings());
  }

  private RegistryProjectSelector.IDefaultProjectPicker getDefaultProject(IStructuredSelection selection)
  {
    String projectId;

    if (!usePreferencesFirst)
       projectId = getDialogSettings().get(DS_LAST_PROJECT_ID);
    else
       projectId = QSIntegration.INSTANCE.getAutoPublishProjectId();
   
    return PublishUtil.getDefaultProject(selection, projectId);
  }

  @Override
  public void addPages()
  {
    super.addPages();
    addPage(publishResultWizardPage);
  }

  @Override
  public boolean performFinish()
  {
    try
    {
      final IResultsRegistry registry = publishResultWizardPage.getResultRegistry();
      final IPublishedProject project = getProject();
      final PublishResultTask task = publishResultWizardPage.getTask();
      getContainer().run(true, true, new IRunnableWithProgress() {
        @Override
        public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
          try {
            publish(registry, project, task, pm);
          } catch (IOException e) {
            throw new InvocationTargetException(e);
          }
        }
      });
      
      // Skipped when run throws, so a failed or cancelled publish keeps the previously saved
      // project.
      saveDialogSettings();
    }
    catch (InvocationTargetException e)
    {
      IStatus status = new Status(IStatus.ERROR, "com.hcl.test.hqs", Messages.PUBLISH_ERROR, e.getTargetException());
      StatusManager.getManager().handle(status, StatusManager.SHOW | StatusManager.LOG);
    }
    catch (InterruptedException e)
    {
      HqsPlugin.getDefault().logError(e);
    }
    // Always true, so the wizard closes even after an error.
    return true;
  }

  /**
   * A project created during this run still has no id on the page's project, so the id returned by
   * the server is stored instead.
   */
  private void saveDialogSettings()
  {
    // save the last selected project in this wizard settings
    getDialogSettings().put(DS_LAST_PROJECT_ID, publishedProjectId != null ? publishedProjectId : getProject().getId());
    // save others settings of all pages
    publishResultWizardPage.saveDialogSettings(getDialogSettings());
  }

  protected void publish(IResultsRegistry registry, IPublishedProject project, PublishResultTask task, IProgressMonitor pm) throws IOException
  {
    String projectId = project.getId();
    // Ten units for the result and reports, plus one for creating the project when it has no id;
    // e.g. a new project gives 11.
    int totalTasks = 10 + (projectId != null ? 0 : 1);

    SubMonitor monitor = SubMonitor.convert(pm, totalTasks);
    if (projectId == null)
    {
      projectId = publishProject(registry, project.getName(), monitor);
      publishedProjectId = projectId;
    }
    this.publishedResult = task.publish(registry, projectId, monitor.split(10));
  }

  private static String publishProject(IResultsRegistry registry, String name, SubMonitor monitor) throws IOException
  {
    // The project id is taken from the location returned by postProject.
    return PublishUtil.extractId(registry.postProject(name, monitor.split(1)));
  }

  /**
   * Null until a publish completed; a disabled task also yields a null id and location.
   */
  public String getResultId()
  {
    return publishedResult != null ? publishedResult.getId() : null;
  }

  public String getResourceLocation()
  {
    return publishedResult != null ? publishedResult.getLocation() : null;
  }

  private IPublishedProject getProject()
  {
    return publishResultWizardPage.getProject();
  }
}
