/*
 * Publishes several results, each with its reports, to a results registry under one project, from
 * an Eclipse workbench wizard. init builds the single page with a default project taken from the
 * selection and the last saved project id, and setPublishInput then turns the input map into one
 * PublishResultTask per result on that page. performFinish runs publish in the wizard container
 * with progress and cancel support, creating the project first when it has no id. The outcomes
 * stored in publishedResults are what getResultIds and getResourceLocations report afterwards.
 */
package com.hcl.test.qs.resultsregistry;

import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.ui.MultiPublishResultWizardPage;
import com.hcl.test.qs.internal.ui.PublishResultTask;
import com.hcl.test.qs.internal.ui.PublishUtil;
import com.hcl.test.qs.internal.ui.RegistryProjectSelector;
import com.hcl.test.qs.util.URImageUtils;
import com.ibm.rational.ttt.common.protocols.ui.utils.POOL;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Wizard for publishing several results to the results registry.<br>
 * See {@link PublishUtil}
 * 
 */
public class MultiPublishResultWizard extends Wizard implements IWorkbenchWizard {

  /**
   * Key in this wizard's dialog settings section under which the id of the last used project is
   * kept, read back in getDefaultProject to preselect it.
   */
  private static final String DS_LAST_PROJECT_ID = "lastProjectId"; //$NON-NLS-1$
  
  protected MultiPublishResultWizardPage publishResultWizardPage;
  
  /**
   * Set only when publish had to create the project; saveDialogSettings prefers it because the
   * page's project still has a null id in that case.
   */
  private String publishedProjectId;
  /**
   * Assigned only by publish, with one entry per task in task order; both getters iterate it, so
   * they rely on a finished publish.
   */
  private List<PublishResultTask.PublishResult> publishedResults;
  
  /**
   * Constructs a new wizard
   */
  protected MultiPublishResultWizard() {
    super();
    setWindowTitle(com.hcl.test.qs.internal.ui.Messages.MULTI_PUBLISH_TITLE);
    setDefaultPageImageDescriptor(URImageUtils.getImages().getImageDescriptor(POOL.WIZBAN, "publish_result_wiz.gif")); //$NON-NLS-1$
    setNeedsProgressMonitor(true);
    IDialogSettings pluginSettings = HqsPlugin.getDefault().getDialogSettings();
    // The section is named after the runtime class, so a subclass keeps its settings apart; it is
    // created on first use.
    IDialogSettings wizardDialogSettings = pluginSettings.getSection(getClass().getSimpleName());
    if (wizardDialogSettings == null) {
      wizardDialogSettings = pluginSettings.addNewSection(getClass().getSimpleName());
    }
    setDialogSettings(wizardDialogSettings);
  }
  
  /**
   * @param input The results to publish, each with its reports
   */
  public void setPublishInput(Map<IResultDetails, List<IReportDetails>> input) {
    List<PublishResultTask> tasks = new ArrayList<>();
    input.forEach((result, reports) -> tasks.add(new PublishResultTask(result, reports)));
    // The page is created in init, so input given before init does not reach the page.
    if (publishResultWizardPage != null) {
      publishResultWizardPage.setTasks(tasks);
      publishResultWizardPage.loadDialogSettings(getDialogSettings());
    }
  } 
  
  // (non-Javadoc)
  // Method declared on IWorkbenchWizard.
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    publishResultWizardPage = new MultiPublishResultWizardPage(getDefaultProject(selection));
  }
  
  private RegistryProjectSelector.IDefaultProjectPicker getDefaultProject(IStructuredSelection selection) {
    String projectId = getDialogSettings().get(DS_LAST_PROJECT_ID);
    return PublishUtil.getDefaultProject(selection, projectId);
  }

  // (non-Javadoc)
  // Method declared on IWizard.
  public void addPages() {
    super.addPages();
    addPage(publishResultWizardPage);
  }

  // (non-Javadoc)
  // Method declared on IWizard.
  public boolean performFinish() {
    try {
      // Registry, project and tasks are read from the page here, before the forked run, so the
      // runnable works only on these captured values.
      final IResultsRegistry registry = publishResultWizardPage.getResultRegistry();
      final IPublishedProject project = getProject();
      final List<PublishResultTask> tasks = publishResultWizardPage.getTasks();
      getContainer().run(true, true, new IRunnableWithProgress() {
        public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
          try {
            publish(registry, project, tasks, pm);
          } catch (IOException e) {
            // The runnable may throw only InvocationTargetException or InterruptedException, so
            // IOException is wrapped and unwrapped again below with getTargetException.
            throw new InvocationTargetException(e);
          }
        }
      });
      // Reached only when the run ends without an exception, so a failed or cancelled publish does
      // not store settings.
      saveDialogSettings();
    }
    catch (InvocationTargetException e) {
      IStatus status = new Status(IStatus.ERROR, "com.hcl.test.hqs", com.hcl.test.qs.internal.ui.Messages.PUBLISH_ERROR, e.getTargetException()); //$NON-NLS-1$
      // display error dialog
      StatusManager.getManager().handle(status, StatusManager.SHOW | StatusManager.BLOCK);
    }
    catch (InterruptedException e) {
      HqsPlugin.getDefault().logError(e);
    }
    // Returns true on every path, so the wizard closes even after an error has been shown.
    return true;
  }
  
  private void saveDialogSettings() {
    getDialogSettings().put( DS_LAST_PROJECT_ID, publishedProjectId != null ? publishedProjectId : getProject().getId() );
    publishResultWizardPage.saveDialogSettings(getDialogSettings());
  }
  
  protected void publish(IResultsRegistry registry, IPublishedProject project, List<PublishResultTask> tasks, IProgressMonitor pm) throws IOException {
    String projectId = project.getId();
    // One work unit per task plus one for creating the project; for example three tasks and a
    // project without id give 4 units, each taken by a split(1).
    int totalTasks = tasks.size() + (projectId != null ? 0 : 1);
    SubMonitor monitor = SubMonitor.convert(pm, totalTasks);
    if (projectId == null) {
      projectId = publishProject(registry, project.getName(), monitor);
      publishedProjectId = projectId;
    }
    publishedResults = new ArrayList<>();
    for (PublishResultTask t : tasks) {
      try {
        publishedResults.add(t.publish(registry, projectId, monitor.split(1)));
      } catch (OperationCanceledException e) {
        throw e;
      } catch (Exception e) {
        publishedResults.add(new PublishResultTask.PublishResult(t.getOriginalResult(), null, null));
        HqsPlugin.getDefault().logError("Failed to publish result " + t.getResultDescription(), e);
      }
    }
  }
  
  private static String publishProject(IResultsRegistry registry, String name, SubMonitor monitor) throws IOException {
    // The id of the new project is pulled out of the registry's response to postProject.
    return PublishUtil.extractId(registry.postProject(name, monitor.split(1)));
  }
  
  /**
   * @return The Map with the IDs of the published results
   */
  public Map<IResultDetails, String> getResultIds() {
    // Failed results map to null, so a null value means the result was not published.
    HashMap<IResultDetails, String> ret = new HashMap<IResultDetails, String>();
    for (PublishResultTask.PublishResult pr : this.publishedResults) {
      ret.put(pr.getResult(), pr.getId());
    }
    return ret;
  }
  
  /**
   * @return The Map with the Resource locations URIs of the published results
   */
  public Map<IResultDetails, String> getResourceLocations() {
    HashMap<IResultDetails, String> ret = new HashMap<IResultDetails, String>();
    for (PublishResultTask.PublishResult pr : this.publishedResults) {
      ret.put(pr.getResult(), pr.getLocation());
    }
    return ret;
  }
  
  private IPublishedProject getProject() {
    return publishResultWizardPage.getProject();
  }
    
}
