/*
 * Publishes several results, each with its reports, to a results registry in one wizard run. init
 * must come before setPublishInput and addPages, because it creates the single page that receives
 * the tasks and its saved settings. On finish, the page supplies the registry, the target project
 * and the tasks, and publish runs inside the container's progress runnable. publish first creates
 * the project on the registry when it has no id, then publishes each task and collects one
 * PublishResult per task. getResultIds and getResourceLocations map each result to its id or
 * location, and both are null for tasks that failed.
 */
package com.hcl.test.qs.resultsregistry;

import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.ui.Messages;
import com.hcl.test.qs.internal.ui.MultiPublishResultWizardPage;
import com.hcl.test.qs.internal.ui.PublishResultTask;
import com.hcl.test.qs.internal.ui.PublishResultTask.PublishResult;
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

public class MultiPublishResultWizard extends Wizard implements IWorkbenchWizard {

	private static final String DS_LAST_PROJECT_ID = "lastProjectId"; //$NON-NLS-1$
	protected MultiPublishResultWizardPage publishResultWizardPage;
	private String publishedProjectId;
	private List<PublishResult> publishedResults;

	protected MultiPublishResultWizard() {
		setWindowTitle(Messages.MULTI_PUBLISH_TITLE);
		setDefaultPageImageDescriptor(
				URImageUtils.getImages().getImageDescriptor(POOL.WIZBAN, "publish_result_wiz.gif")); //$NON-NLS-1$
		setNeedsProgressMonitor(true);

		// Settings live in a section named after the runtime class and are created on first use,
		// so a subclass keeps its own section.
		IDialogSettings pluginSettings = HqsPlugin.getDefault().getDialogSettings();
		IDialogSettings wizardDialogSettings = pluginSettings.getSection(getClass().getSimpleName());
		if (wizardDialogSettings == null) {
			wizardDialogSettings = pluginSettings.addNewSection(getClass().getSimpleName());
		}
		setDialogSettings(wizardDialogSettings);
	}

	public void setPublishInput(Map<IResultDetails, List<IReportDetails>> input) {
		List<PublishResultTask> tasks = new ArrayList<>();
		// One PublishResultTask is built per map entry. If this is called before init, the page is
		// still null and the tasks are dropped.
		input.forEach((result, reports) -> tasks.add(new PublishResultTask(result, reports)));
		if (publishResultWizardPage != null) {
			publishResultWizardPage.setTasks(tasks);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		publishResultWizardPage = new MultiPublishResultWizardPage(getDefaultProject(selection));
		publishResultWizardPage.loadDialogSettings(getDialogSettings());
	}

	private RegistryProjectSelector.IDefaultProjectPicker getDefaultProject(IStructuredSelection selection) {
		// The project id saved by the last successful finish is passed with the selection to
		// PublishUtil to choose the initial project.
		String projectId = getDialogSettings().get(DS_LAST_PROJECT_ID);
		return PublishUtil.getDefaultProject(selection, projectId);
	}

	@Override
	public void addPages() {
		super.addPages();

		addPage(publishResultWizardPage);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		try {
			// Registry, project and tasks are read here on the UI thread, because the runnable is
			// forked (first argument true) and can be cancelled (second argument).
			final IResultsRegistry registry = publishResultWizardPage.getResultRegistry();
			final IPublishedProject project = getProject();
			final List<PublishResultTask> tasks = publishResultWizardPage.getTasks();

			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
					try {
						publish(registry, project, tasks, pm);
					} catch (IOException e) {
						// The IOException is wrapped so that it reaches the catch below, which
						// logs it and shows it as a blocking error.
						throw new InvocationTargetException(e);
					}
				}
			});
			// Settings are saved only when the run finished without an exception.
			saveDialogSettings();
		} catch (InvocationTargetException e) {
			IStatus status = new Status(IStatus.ERROR, "com.hcl.test.hqs", Messages.PUBLISH_ERROR, e.getTargetException()); //$NON-NLS-1$
			StatusManager.getManager().handle(status, StatusManager.LOG | StatusManager.BLOCK);
		} catch (InterruptedException e) {
			HqsPlugin.getDefault().logError(e);
		}
		// Returns true even after a failure or an interruption, so the wizard closes in every
		// case.
		return true;
	}

	private void saveDialogSettings() {
		// A project created during this run supplies its new id. Otherwise the id of the project
		// selected on the page is stored.
		getDialogSettings().put(DS_LAST_PROJECT_ID, publishedProjectId != null ? publishedProjectId : getProject().getId());
		publishResultWizardPage.saveDialogSettings(getDialogSettings());
	}

	protected void publish(IResultsRegistry registry, IPublishedProject project, List<PublishResultTask> tasks,
			IProgressMonitor pm) throws IOException {
		String projectId = project.getId();
		// One extra unit of work is reserved for creating the project. For example, three tasks
		// and a project without an id give four units.
		int totalTasks = tasks.size() + (projectId != null ? 0 : 1);
		SubMonitor monitor = SubMonitor.convert(pm, totalTasks);
		if (projectId == null) {
			projectId = publishProject(registry, project.getName(), monitor);
			publishedProjectId = projectId;
		}
		publishedResults = new ArrayList<>();
		// A cancellation is rethrown and stops the run. Any other failure for a task adds a
		// PublishResult with a null id and location, is logged, and the loop moves on to the next
		// task.
		for (PublishResultTask t : tasks) {
			try {
				publishedResults.add(t.publish(registry, projectId, monitor.split(1)));
			} catch (OperationCanceledException e) {
				throw e;
			} catch (Exception e) {
				publishedResults.add(new PublishResult(t.getOriginalResult(), null, null));
				HqsPlugin.getDefault().logError("Failed to publish result " + t.getResultDescription(), e); //$NON-NLS-1$
			}
		}
	}

	private static String publishProject(IResultsRegistry registry, String name, SubMonitor monitor) throws IOException {
		// The new project id is extracted from the registry's response to posting the project,
		// which consumes one unit of the monitor.
		return PublishUtil.extractId(registry.postProject(name, monitor.split(1)));
	}

	public Map<IResultDetails, String> getResultIds() {
		HashMap<IResultDetails, String> ret = new HashMap<>();
		// Entries come from the last publish run. Results that compare equal share one key, and
		// the later entry wins.
		for (PublishResult pr : publishedResults) {
			ret.put(pr.getResult(), pr.getId());
		}
		return ret;
	}

	public Map<IResultDetails, String> getResourceLocations() {
		HashMap<IResultDetails, String> ret = new HashMap<>();
		for (PublishResult pr : publishedResults) {
			ret.put(pr.getResult(), pr.getLocation());
		}
		return ret;
	}

	private IPublishedProject getProject() {
		return publishResultWizardPage.getProject();
	}

}
