/*
 * Publishes a test result and its reports to a results registry from a single-page wizard. init
 * picks a local project from the workbench selection and builds the page with a picker that
 * preselects a registry project. performFinish reads the page's choices and runs one of two
 * actions in a forked, cancellable operation: a full publish, which first creates the project if
 * needed, then the result with its first report, then the other reports; or an upload of added
 * reports to an existing result. The project id used is saved in the dialog settings for the next
 * run.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;
import com.ibm.rational.ttt.common.protocols.ui.utils.POOL;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * A wizard to publish a result and its reports.
 */
public class PublishResultWizard extends Wizard implements IWorkbenchWizard {
    /**
     * Dialog settings key that performFinish writes the registry project id under, and that
     * getDefaultProject reads to preselect the same project next time.
     */
    private static final String DS_LAST_PROJECT_ID = "lastProjectId";//$NON-NLS-1$
    private IResultDetails resultDetails;
    private List<IReportDetails> reportDetails;
    protected PublishResultWizardPage publishResultWizardPage;
    private String resourceLocation;
    private String resultId;
    /**
     * Set only when publishResult creates a new project, since the page's project has a null id in
     * that case.
     */
    private String publishedProjectId;

    public PublishResultWizard(IResultDetails resultDetails, List<IReportDetails> reportDetails) {
        this.resultDetails = resultDetails;
        this.reportDetails = reportDetails;

        this.resultId = null;
        this.resourceLocation = null;

        setWindowTitle(Messages.PUBLISH_TITLE);

        setDefaultPageImageDescriptor(
                HqsPlugin.getDefault().getImages().getImageDescriptor(POOL.WIZBAN, "publish_result_wiz.gif")); //$NON-NLS-1$

        setNeedsProgressMonitor(true);

        // Always record settings on finish.
        IDialogSettings pluginSettings = HqsPlugin.getDefault().getDialogSettings();

        // The section is named after the runtime class, so each subclass keeps its own settings;
        // it is created on first use so later get and put calls always find a section.
        IDialogSettings wizardDialogSettings = pluginSettings.getSection(getClass().getSimpleName());

        if (wizardDialogSettings == null) {
            wizardDialogSettings = pluginSettings.addNewSection(getClass().getSimpleName());
        }

        setDialogSettings(wizardDialogSettings);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        IProject project = null;
        // Only a TreeSelection is considered, using the first segment of the first path of each
        // selected element. The last project found wins, and finding none leaves project null.
        for (Iterator<?> it = selection.iterator(); it.hasNext();) {
            Object o = it.next();
            if (selection instanceof TreeSelection) {
                TreePath[] paths = ((TreeSelection) selection).getPathsFor(o);
                if (paths.length > 0) {
                    Object oo = paths[0].getFirstSegment();
                    if (oo instanceof IProject) {
                        project = (IProject) oo;
                    }
                }
            }
        }

        // The page is built here rather than in addPages, so init must run before addPages or a
        // null page would be added.
        publishResultWizardPage = new PublishResultWizardPage(getDefaultProject(project), resultDetails, reportDetails);
    }

    /**
     * Create a picker that pre-select the given project or the one that was
     * selected last time.
     *
     * @param localProject the current project or null
     * @return the picker that most closely matches the current projects
     */
    private RegistryProjectSelector.IDefaultProjectPicker getDefaultProject(IProject localProject) {
        // The local project name and the last stored registry id are captured now; the returned
        // picker runs later against the registry's project list.
        String projectName = localProject == null ? null : localProject.getName();
        String projectId = getDialogSettings().get(DS_LAST_PROJECT_ID);

        return projects -> {
            IPublishedProject ret = null;
            if (projectName != null) {
                // A registry project with the same name as the local project takes priority; with
                // several matches the first in list order wins.
                ret = projects.stream().filter(p -> p.getName().equals(projectName)).findFirst().orElse(null);
            }
            // Otherwise it falls back to the project used last time; if neither matches, null is
            // returned.
            if (ret == null && projectId != null) {
                ret = projects.stream().filter(p -> p.getId().equals(projectId)).findFirst().orElse(null);
            }
            return ret;
        };
    }

    @Override
    public void addPages() {
        super.addPages();
        addPage(publishResultWizardPage);
    }

    @SuppressWarnings("nls")
    @Override
    public boolean performFinish() {
        try {
            IResultsRegistry registry = publishResultWizardPage.getResultRegistry();
            boolean overwrite = publishResultWizardPage.getOverwrite();

            IFinish finish;

            // Added reports are appended to the existing result only when overwrite is off; with
            // overwrite on, the whole result is published again even if added reports exist.
            if (!overwrite && publishResultWizardPage.getAddedReports() != null) {
                List<IReportDetails> reportsDetails = publishResultWizardPage.getAddedReports();
                String resultId = publishResultWizardPage.getExistingResultId();
                // Publish additional reports for a result
                finish = pm -> publishReports(registry, resultId, reportsDetails, pm);
            } else {
                // Project and adjusted details are read on the calling thread before the forked
                // operation starts; the lambda only captures them.
                IPublishedProject project = getProject();
                IResultDetails updDetails = getResultDetails(resultDetails);
                // Publish result with all reports
                finish = pm -> publishResult(registry, project, updDetails, overwrite, pm);
            }
            // The IOException of the chosen action is wrapped so the container rethrows it as the
            // InvocationTargetException handled below.
            getContainer().run(true, true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
                    try {
                        finish.run(pm);
                    } catch (IOException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            });

            // Reached only when the operation completed, so a failed or cancelled publish leaves
            // the stored id unchanged. publishedProjectId is preferred because a project created
            // in this run has no id on the page's project.
            getDialogSettings().put(DS_LAST_PROJECT_ID, publishedProjectId != null ? publishedProjectId : getProject().getId());
        } catch (InvocationTargetException e) {
            // Failures are logged and shown in a blocking dialog. The method still returns true,
            // so the wizard closes whatever the outcome.
            IStatus status = new Status(IStatus.ERROR, "com.hcl.test.hqs", Messages.PUBLISH_ERROR, e.getTargetException());
            StatusManager.getManager().handle(status, StatusManager.LOG | StatusManager.BLOCK);
        } catch (InterruptedException e) {
            HqsPlugin.getDefault().logError(e);
        }
        return true;
    }

    private interface IFinish {
        public void run(IProgressMonitor pm) throws IOException;
    }

    protected void publishResult(IResultsRegistry registry, IPublishedProject project, IResultDetails updDetails,
            boolean overwrite, IProgressMonitor pm) throws IOException {
        @SuppressWarnings("nls")
        String projectId = project.getId();

        // One tick per report, plus one for creating the project when it has no id. For example,
        // three reports and a new project give four ticks: one for the project, one for the result
        // with its first report, and two for the other reports.
        int totalTasks = reportDetails.size() + (projectId != null ? 0 : 1);

        SubMonitor monitor = SubMonitor.convert(pm, totalTasks);

        // Publish the new project
        if (projectId == null) {
            projectId = publishProject(registry, project.getName(), monitor);
            publishedProjectId = projectId;
        }

        // The result is created together with the first report, so reportDetails must hold at
        // least one element or get(0) throws. The last path segment of the returned location
        // becomes the result id that the remaining reports attach to.
        resourceLocation = registry.publishResult(projectId, updDetails, reportDetails.get(0), overwrite,
                monitor.split(1));
        resultId = extractId(resourceLocation);
        // Publish additional reports after first one.
        publishReports(registry, resultId, reportDetails.subList(1, reportDetails.size()), monitor.split(reportDetails.size() - 1));

    }

    protected void publishReports(IResultsRegistry registry, String resultId, List<IReportDetails> reportsDetails,
            IProgressMonitor pm) throws IOException {
        // Each report gets one tick and is sent with overwrite false. An empty list publishes
        // nothing, and the first IOException stops the loop, so reports already sent stay
        // published.
        SubMonitor monitor = SubMonitor.convert(pm, reportsDetails.size());
        for (IReportDetails report : reportsDetails) {
            registry.publishReport(resultId, report, false, monitor.split(1));
        }
    }

    /**
     * Create a new project with the given name.
     *
     * @return the UID of the created project or null.
     */
    private static String publishProject(IResultsRegistry registry, String name, SubMonitor monitor) throws IOException {
        return extractId(registry.postProject(name, monitor.split(1)));
    }

    /**
     * Returns the last path segment of a location URL; for example, a location whose path ends in
     * /projects/42 gives 42. A null or malformed location gives null instead of an exception.
     */
    public static String extractId(String locationHeader) {
        if (locationHeader == null)
            return null;
        try {
            return new Path(new URL(locationHeader).getFile()).lastSegment();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public String getResultId() {
        return resultId;
    }

    public String getResourceLocation() {
        return resourceLocation;
    }

    private IPublishedProject getProject() {
        return publishResultWizardPage.getProject();
    }

    /**
     * Adjust result with user input.
     *
     * @param in base result
     * @return result with overrides.
     */
    private IResultDetails getResultDetails(IResultDetails in) {
        // The page's name and tags are read once here. The returned details delegate every other
        // property to the input, so only the name and tags reflect user input.
        String resultName = publishResultWizardPage.getResultName();
        List<String> tags = publishResultWizardPage.getTag();

        return new IResultDetails() {
            @Override
            public ResultVerdict getVerdict() {
                return in.getVerdict();
            }

            @Override
            public String getTestName() {
                return in.getTestName();
            }

            @Override
            public String getTestId() {
                return in.getTestId();
            }

            @Override
            public String getTestType() {
                return in.getTestType();
            }

            @Override
            public List<String> getTags() {
                return tags;
            }

            @Override
            public ResultStatus getStatus() {
                return in.getStatus();
            }

            @Override
            public Date getStartDate() {
                return in.getStartDate();
            }

            @Override
            public String getName() {
                return resultName;
            }

            @Override
            public long getDuration() {
                return in.getDuration();
            }
        };
    }
}
