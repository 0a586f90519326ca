package com.hcl.test.examples.host;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import com.hcl.test.examples.host.Screens.Screen;
import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode;
import com.hcl.test.rm.service.models.rmmodel.RMTags;
import com.hcl.test.rm.service.models.rmmodel.RmmodelFactory;
import com.hcl.test.rm.service.ui.internal.controls.Messages;
import com.hcl.test.rm.service.ui.internal.dialog.TimeSelectionDialog;
import com.ibm.rational.common.test.editor.framework.extensions.ModelErrorChecker;
import com.ibm.rational.common.test.editor.framework.jobs.ErrorCheckerJob;
import com.ibm.rational.test.common.models.behavior.BehaviorFactory;
import com.ibm.rational.test.common.models.behavior.CBTime;
import com.ibm.rational.test.common.models.behavior.CBTimeUnit;
import com.ibm.rational.test.common.schedule.CommonSchedule;
import com.ibm.rational.test.common.schedule.editor.AbstractScheduleEditor;
import com.ibm.rational.test.common.schedule.editor.extensions.IScheduleRequirementContributor;
import com.ibm.rational.test.common.schedule.editor.options.feature.AbstractCommonScheduleOptionHandler;
import com.ibm.rational.test.lt.execution.stats.core.session.MemoryStatsSession;
import com.ibm.rational.test.lt.execution.ui.controllers.AbstractRPTDataContributor;
import com.ibm.rational.test.lt.requirements.model.IRequirementCandidate;
import com.ibm.rational.test.lt.requirements.model.IRequirementsGroup;

/**
 * The host's part for the resource monitoring plug-ins (com.hcl.test.rm.service.ui, .execution, .models): the
 * schedule editor's option pages and error checkers, the requirements page's candidates and the run controller's data
 * contributors, created from the extensions of the plug-ins as the host creates them, on a schedule kept in an XMI
 * file (created when missing). The resource monitoring service is the one of the preferences
 * (com.hcl.test.hqs/hqsResourceMonitoring). What a screen leaves in the schedule, or what a run wrote, is printed.
 */
final class RmScreens {
	private static final String OPTIONS_PAGES = "com.ibm.rational.test.common.schedule.editor.scheduleOptions"; //$NON-NLS-1$
	private static final String DATA_CONTRIBUTORS = "com.ibm.rational.test.lt.execution.ui.dataContributors"; //$NON-NLS-1$
	private static final String ERROR_CHECKERS = "com.ibm.rational.common.test.editor.framework.errorCheckers"; //$NON-NLS-1$
	private static final String REQUIREMENT_CONTRIBUTORS = "com.ibm.rational.test.common.schedule.editor.requirementContributors"; //$NON-NLS-1$

	private RmScreens() {
	}

	static void register(Map<String, Screen> screens) {
		// rm-options <schedule.xmi> [sources | tags]: the schedule editor's option pages, the monitoring enabled in
		// the given mode first; OK saves the schedule; what the error checkers last reported is printed
		screens.put("rm-options", (window, args) -> { //$NON-NLS-1$
			CommonSchedule schedule = schedule(args.get(0));
			if (args.size() > 1) {
				RMServiceOptions options = options(schedule);
				options.setEnableResourceMonitoring(true);
				options.setSelectionMode(RMSourceSelectionMode.get("LIST_OF_" + args.get(1).toUpperCase())); //$NON-NLS-1$
			}
			ScheduleEditor editor = new ScheduleEditor(window.getShell(), schedule);
			if (editor.open() == Window.OK) {
				save(schedule);
			}
			List<String> problems = editor.problems();
			System.out.println(problems.isEmpty() ? "No problems" : "Problems:"); //$NON-NLS-1$ //$NON-NLS-2$
			problems.forEach(problem -> System.out.println("  " + problem)); //$NON-NLS-1$
		});
		// rm-sources <schedule.xmi>: the manage-sources wizard, opened by the page's button; Finish saves the
		// chosen sources into the schedule
		screens.put("rm-sources", (window, args) -> { //$NON-NLS-1$
			CommonSchedule schedule = schedule(args.get(0));
			ScheduleEditor editor = new ScheduleEditor(window.getShell(), schedule);
			editor.create();
			press(editor.getShell(), Messages.RMServiceDataSourcesControl_ModifyButton);
			if (editor.isDirty()) {
				save(schedule);
			}
			editor.close();
		});
		// rm-requirements <schedule.xmi>: the candidates each contributor gives for the schedule, as the requirements
		// page offers them: its groups, each candidate with its default operand and the path of its counter
		screens.put("rm-requirements", (window, args) -> { //$NON-NLS-1$
			CommonSchedule schedule = schedule(args.get(0));
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(REQUIREMENT_CONTRIBUTORS)) {
				IScheduleRequirementContributor contributor = (IScheduleRequirementContributor) element.createExecutableExtension("class"); //$NON-NLS-1$
				IRequirementsGroup group = contributor.getRequirementCandidates(schedule, new NullProgressMonitor());
				if (group == null) {
					System.out.println(contributor.getClass().getName() + ": no candidates"); //$NON-NLS-1$
				} else {
					print(group, ""); //$NON-NLS-1$
				}
			}
		});
		// rm-time: the time dialog of the page's polling column, on 5 seconds
		screens.put("rm-time", (window, args) -> { //$NON-NLS-1$
			CBTime time = BehaviorFactory.eINSTANCE.createCBTime();
			time.setDuration(5);
			time.setUnit(CBTimeUnit.SECONDS);
			TimeSelectionDialog dialog = new TimeSelectionDialog(window.getShell());
			dialog.init(time, Messages.RMServiceDataSourcesControl_Polling_Label,
					Messages.RMServiceDataSourcesControl_Polling_Time_Description);
			System.out.println("Time: " + (dialog.open() == Window.OK ? time.getDuration() + " " + time.getUnit() : null)); //$NON-NLS-1$ //$NON-NLS-2$
		});
		// rm-run <schedule.xmi> [<seconds>]: a run of the schedule: each data contributor is given the run's
		// statistics session, launched when enabled and stopped after the seconds (10); the session is printed
		screens.put("rm-run", (window, args) -> { //$NON-NLS-1$
			CommonSchedule schedule = schedule(args.get(0));
			MemoryStatsSession session = new MemoryStatsSession();
			List<AbstractRPTDataContributor> contributors = new ArrayList<>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(DATA_CONTRIBUTORS)) {
				AbstractRPTDataContributor contributor = (AbstractRPTDataContributor) element.createExecutableExtension("class"); //$NON-NLS-1$
				contributor.init(schedule, session, false, null, false);
				if (contributor.isEnabled()) {
					contributor.launch();
					contributors.add(contributor);
				}
			}
			System.out.println("Launched: " + contributors); //$NON-NLS-1$
			Display display = window.getShell().getDisplay();
			long end = System.currentTimeMillis() + 1000L * (args.size() > 1 ? Integer.parseInt(args.get(1)) : 10);
			display.timerExec((int) (end - System.currentTimeMillis()), () -> {
			});
			while (System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			contributors.forEach(AbstractRPTDataContributor::stop);
			System.out.println("Session properties: " + session.getStatsSessionProperties()); //$NON-NLS-1$
			session.getStores().forEach((name, store) -> {
				System.out.println("Store " + name + " (" + store.getType() + ", " + store.getTags() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				store.getObservations().forEach((counter, values) -> System.out.println("  " + counter + ": " + values)); //$NON-NLS-1$ //$NON-NLS-2$
			});
		});
	}

	/** The schedule of the file, a new one when there is no file. */
	private static CommonSchedule schedule(String path) throws IOException {
		ResourceSet set = new ResourceSetImpl();
		set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl()); //$NON-NLS-1$
		File file = new File(path).getAbsoluteFile();
		URI uri = URI.createFileURI(file.getPath());
		return new CommonSchedule(file.exists() ? set.getResource(uri, true) : set.createResource(uri));
	}

	private static RMServiceOptions options(CommonSchedule schedule) {
		RMServiceOptions options = (RMServiceOptions) schedule.getOptions(RMServiceOptions.class.getName());
		if (options == null) {
			options = RmmodelFactory.eINSTANCE.createRMServiceOptions();
			schedule.addOptions(options);
		}
		return options;
	}

	private static void save(CommonSchedule schedule) throws IOException {
		schedule.getResource().save(Collections.emptyMap());
		RMServiceOptions options = options(schedule);
		RMTags tags = options.getTags();
		System.out.println("Saved " + schedule.getResource().getURI().toFileString() + ": monitoring " //$NON-NLS-1$ //$NON-NLS-2$
				+ options.isEnableResourceMonitoring() + ", " + options.getSelectionMode() + ", sources " //$NON-NLS-1$ //$NON-NLS-2$
				+ options.getSources().stream().map(s -> s.getTitle() + " (" + s.getSourceId() + ") every " //$NON-NLS-1$ //$NON-NLS-2$
						+ s.getPollingInterval().getTimeInMilliseconds() + " ms").collect(Collectors.toList()) //$NON-NLS-1$
				+ ", tags " + (tags == null ? "none" : tags.getTags() + " every " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ tags.getPollingInterval().getTimeInMilliseconds() + " ms")); //$NON-NLS-1$
	}

	private static void print(IRequirementsGroup group, String indent) {
		System.out.println(indent + group.getGroupName());
		for (IRequirementCandidate candidate : group.getRequirementCandidates()) {
			System.out.println(indent + "  " + candidate.getName() + ": " + candidate.getDescription() + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ candidate.getDefaultOperand() + " (" + candidate.getModelPath2() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (IRequirementsGroup subGroup : group.getSubGroups()) {
			print(subGroup, indent + "  "); //$NON-NLS-1$
		}
	}

	/** Presses the push button of the text, as a click does. */
	private static void press(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText())) {
			control.notifyListeners(SWT.Selection, new Event());
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				press(child, text);
			}
		}
	}

	/**
	 * The host's schedule editor, here a dialog showing its option pages, one for each contribution, each added to
	 * the editor for the options type it names, and below them what the error checkers contributed for the options
	 * types report. The editor checks the schedule when it opens it and after each change.
	 */
	private static class ScheduleEditor extends Dialog {
		private final AbstractScheduleEditor editor;
		private final List<ModelErrorChecker> checkers = new ArrayList<>();
		private Job checking;
		private Table problems;

		ScheduleEditor(Shell parent, CommonSchedule schedule) {
			super(parent);
			Display display = parent.getDisplay();
			editor = new AbstractScheduleEditor(schedule) {
				@Override
				public void markDirty() {
					super.markDirty();
					check();
				}

				@Override
				public synchronized void checkErrors() {
					super.checkErrors();
					if (!display.isDisposed()) {
						display.asyncExec(ScheduleEditor.this::showProblems);
					}
				}
			};
		}

		private void check() {
			checking = new ErrorCheckerJob(editor);
			checking.schedule();
		}

		/** What the checkers reported on the last check, once it is done. */
		List<String> problems() throws InterruptedException {
			if (checking != null) {
				checking.join();
			}
			return reports();
		}

		private List<String> reports() {
			List<String> lines = new ArrayList<>();
			synchronized (editor) {
				for (ModelErrorChecker checker : checkers) {
					checker.getErrors().forEach(error -> lines.add("Error: " + error)); //$NON-NLS-1$
					checker.getWarnings().forEach(warning -> lines.add("Warning: " + warning)); //$NON-NLS-1$
				}
			}
			return lines;
		}

		private void showProblems() {
			if (problems != null && !problems.isDisposed()) {
				problems.removeAll();
				reports().forEach(line -> new TableItem(problems, SWT.NONE).setText(line));
			}
		}

		boolean isDirty() {
			return editor.isDirty();
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Schedule " + editor.getSchedule().getResource().getURI().lastSegment()); //$NON-NLS-1$
		}

		@Override
		protected boolean isResizable() {
			return true;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			try {
				for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(OPTIONS_PAGES)) {
					AbstractCommonScheduleOptionHandler page = (AbstractCommonScheduleOptionHandler) element
							.createExecutableExtension("class"); //$NON-NLS-1$
					editor.addOptionsHandler(page, element.getAttribute("optionsType")); //$NON-NLS-1$
					page.displayOptions(new Composite(area, SWT.NONE));
				}
				for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(ERROR_CHECKERS)) {
					ModelErrorChecker checker = (ModelErrorChecker) element.createExecutableExtension("class"); //$NON-NLS-1$
					editor.addErrorChecker(element.getAttribute("modelType"), checker); //$NON-NLS-1$
					checkers.add(checker);
				}
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
			problems = new Table(area, SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
			data.heightHint = 4 * problems.getItemHeight();
			problems.setLayoutData(data);
			check();
			return area;
		}
	}
}
