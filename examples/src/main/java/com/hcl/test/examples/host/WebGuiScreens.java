package com.hcl.test.examples.host;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.IDE;

import com.hcl.test.examples.host.Screens.Screen;
import com.hcl.test.rtw.webgui.playback.editor.actions.UpdateTestResultsAction;
import com.hcl.test.rtw.webgui.playback.editor.data.TestAnnotationCacheUtil;
import com.hcl.test.rtw.webgui.playback.preference.run.ClearBrowsingDataRunOptions;
import com.ibm.rational.test.lt.core.moeb.model.transfer.injector.TargetSelection;
import com.ibm.rational.test.lt.execution.ui.controllers.ExecutionControllerData;
import com.ibm.rational.test.lt.execution.ui.extensions.IRPTRunStatusListener_90;
import com.ibm.rational.test.lt.models.behavior.lttest.LTTest;
import com.ibm.rational.test.lt.models.behavior.moeb.application.Application;
import com.ibm.rational.test.lt.models.behavior.moeb.application.ApplicationOS;
import com.ibm.rational.test.lt.models.behavior.moeb.test.ApplicationContext;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.ApplicationManager;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.IBrowserProvider;
import com.ibm.rational.test.lt.testeditor.main.LoadTestEditor;
import com.ibm.rational.test.lt.ui.moeb.runwizardext.IAddRunWizardMainPageControl;
import com.ibm.rational.test.lt.ui.moeb.runwizardext.IAddRunWizardPage;
import com.ibm.rational.test.lt.workspace.LtWorkspace;
import com.ibm.rational.test.lt.workspace.model.ITestFile;
import com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreferencePage;
import com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreferences;
import com.ibm.rational.test.rtw.webgui.playback.ui.WebGuiBrowserProvider;
import com.ibm.rational.test.rtw.webgui.playback.ui.internal.wizard.RecordWebUiRunWizardPage;

/**
 * The host's part for the web UI playback plug-in (com.ibm.rational.test.rtw.webgui.playback.ui): the playback
 * arguments the host's launcher takes from the saved preferences, the browsers the providers offer, the run wizard
 * with the plug-in's controls and clear-browsing-data section, and a web UI test with the result of a run, opened in
 * the host's test editor, where the run-status listener and the two editor actions run. The preference page opens
 * through the "preferences" screen. Contributions are read from the extension registry, as the host reads them.
 */
final class WebGuiScreens {
	private static final String RUN_WIZARD_CONTROLS = "com.ibm.rational.test.lt.ui.moeb.runWizardMainPageControl"; //$NON-NLS-1$
	private static final String RUN_STATUS_LISTENERS = "com.ibm.rational.test.lt.execution.ui.runStatusListener"; //$NON-NLS-1$
	private static final String BROWSER_PROVIDERS = "com.ibm.rational.test.lt.models.behavior.moeb.browserProvider"; //$NON-NLS-1$
	private static final String APPLICATION = "shop"; //$NON-NLS-1$

	private WebGuiScreens() {
	}

	static void register(Map<String, Screen> screens) {
		// playback-args [<protocol inputs>]: the arguments a playback starts with, one a line
		screens.put("playback-args", (window, args) -> { //$NON-NLS-1$
			Hashtable<String, String> playback = new Hashtable<>();
			WebUIPlaybackPreferencePage.addPlaybackPreference(playback, args.isEmpty() ? null : args.get(0));
			new TreeMap<>(playback).forEach((key, value) -> System.out.println(key + "=" + value)); //$NON-NLS-1$
		});
		screens.put("browsers", WebGuiScreens::browsers); //$NON-NLS-1$
		screens.put("webui-run", WebGuiScreens::runWizard); //$NON-NLS-1$
		screens.put("webui-test", WebGuiScreens::testEditor); //$NON-NLS-1$
	}

	/** The objects the plug-in contributes at a host extension point. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> contributions(String point) throws CoreException {
		List<T> contributions = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
			contributions.add((T) element.createExecutableExtension("class")); //$NON-NLS-1$
		}
		return contributions;
	}

	/**
	 * browsers: the browsers each provider lists for an application of each kind, with their names and status. The
	 * device clouds' lists are first loaded from the saved preferences, as saving the preference page loads them.
	 */
	private static void browsers(IWorkbenchWindow window, List<String> args) throws Exception {
		WebUIPlaybackPreferencePage.updatePerfectoDeviceList();
		WebUIPlaybackPreferencePage.updateBitbarDeviceList();
		while (WebGuiBrowserProvider.perfectoCredentialChanged || WebGuiBrowserProvider.bitbarCredentialChanged) {
			Thread.sleep(100);
		}
		for (IBrowserProvider provider : WebGuiScreens.<IBrowserProvider> contributions(BROWSER_PROVIDERS)) {
			String name = provider.getClass().getSimpleName();
			boolean listed = false;
			for (ApplicationOS os : ApplicationOS.values()) {
				String[] ids = provider.getBrowserFor(new Application(APPLICATION, os));
				if (ids != null) {
					listed = true;
					System.out.println(name + ", " + os + " application: " + ids.length + " browsers"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					for (String id : ids) {
						String message = provider.getBrowserStatusTranslatedMessage(id);
						System.out.println("  " + id + ": " + provider.getBrowserTranslatedName(id) + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								+ provider.getBrowserStatusLevel(id) + (message == null ? "" : " (" + message + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
			}
			if (!listed) {
				System.out.println(name + ": no browser"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * webui-run [<browser>]: the run wizard of a web UI test whose application was given the browser (Firefox) in
	 * the main page's table; prints the options saved on Finish.
	 */
	private static void runWizard(IWorkbenchWindow window, List<String> args) throws CoreException {
		ApplicationManager.addApplication(new Application(APPLICATION, ApplicationOS.WEBUI));
		List<IAddRunWizardMainPageControl> controls = contributions(RUN_WIZARD_CONTROLS);
		ITestSuite suite = new ITestSuite() {
			@Override
			public String getId() {
				return "shop-test"; //$NON-NLS-1$
			}

			@Override
			public String getType() {
				return "com.ibm.rational.test.lt.models.behavior.moeb.test"; //$NON-NLS-1$
			}
		};
		RecordWebUiRunWizardPage main = new RecordWebUiRunWizardPage(suite, "Run the test") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				super.createControl(parent);
				for (IAddRunWizardMainPageControl control : controls) {
					control.createExtraControlForMainRunWizaPage(this, (Composite) getControl());
					control.setControlComplete();
				}
			}
		};
		TargetSelection target = new TargetSelection();
		target.uid = APPLICATION;
		target.targetUid = args.isEmpty() ? "Firefox" : args.get(0); //$NON-NLS-1$
		TargetSelection choice = new TargetSelection();
		choice.uid = target.uid;
		choice.targetUid = target.targetUid;
		choice.children = new TargetSelection[] { target };
		main.getResult().children = new TargetSelection[] { choice };

		ClearBrowsingDataRunOptions section = new ClearBrowsingDataRunOptions();
		class OptionsPage extends WizardPage implements IAddRunWizardPage {
			OptionsPage() {
				super("webUIRunOptions"); //$NON-NLS-1$
				setTitle("Web UI options"); //$NON-NLS-1$
			}

			@Override
			public void createControl(Composite parent) {
				Composite content = new Composite(parent, SWT.NONE);
				content.setLayout(new GridLayout());
				section.init(this);
				section.createSectionControls(content);
				section.setInput(main.getResult());
				setPageComplete(section.setSectionComplete() == null);
				setControl(content);
			}
		}
		Wizard wizard = new Wizard() {
			@Override
			public void addPages() {
				addPage(main);
				addPage(new OptionsPage());
			}

			@Override
			public boolean performFinish() {
				controls.forEach(IAddRunWizardMainPageControl::performFinish);
				section.performFinish();
				return true;
			}

			@Override
			public boolean performCancel() {
				controls.forEach(IAddRunWizardMainPageControl::performCancel);
				section.performCancel();
				return true;
			}
		};
		wizard.setWindowTitle("Run Test"); //$NON-NLS-1$
		if (new WizardDialog(window.getShell(), wizard).open() == Window.OK) {
			IPreferenceStore store = WebUIPlaybackPreferences.instance.getPreferenceStore();
			for (String key : new String[] { "webui.record.mode", "webui.update.mode", "browser.clearcache", "browser.clearhistory" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				System.out.println(key + "=" + store.getBoolean(key)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * webui-test: the web UI test Login of project WebUI opened in the test editor, with the result of a run whose
	 * test log names the page data the playback wrote for its two steps. The run ends (the run-status listeners are
	 * told); then the editor's toolbar has "Update Test Steps" for the selected steps and the second step's details
	 * show its "update test step" button. What the steps hold is printed after the run and when the details are
	 * closed.
	 */
	private static void testEditor(IWorkbenchWindow window, List<String> args) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("WebUI"); //$NON-NLS-1$
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFolder results = project.getFolder("results"); //$NON-NLS-1$
		if (!results.exists()) {
			results.create(true, true, null);
		}
		IFile testFile = write(project.getFile("Login.testsuite"), "Login"); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder events = new StringBuilder();
		String[][] steps = { { "s1", "login", "20", "150" }, { "s2", "user", "20", "60" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		for (String[] step : steps) {
			File snapshot = results.getFile(step[0] + ".png").getLocation().toFile(); //$NON-NLS-1$
			snapshot(window.getShell().getDisplay(), snapshot, Integer.parseInt(step[2]), Integer.parseInt(step[3]));
			IFile hierarchy = write(results.getFile(step[0] + ".json"), "{\"elementPath\":\"{\\\"id\\\":\\\"" + step[1] //$NON-NLS-1$ //$NON-NLS-2$
					+ "\\\"}\",\"geometry\":{\"x\":" + step[2] + ",\"y\":" + step[3] + ",\"width\":120,\"height\":30}}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String text = "{\"snapshot\":\"" + json(snapshot.getPath()) + "\",\"hierarchy\":\"" //$NON-NLS-1$ //$NON-NLS-2$
					+ json(hierarchy.getLocation().toOSString()) + "\",\"imageCorrelationScore\":100}"; //$NON-NLS-1$
			events.append(events.length() == 0 ? "" : ",").append("{\"name\":\"").append(step[1]) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.append("\",\"eventType\":\"com.ibm.rational.test.lt.history.moeb.Step\",\"fragment\":\"").append(step[0]) //$NON-NLS-1$
					.append("\",\"text\":\"").append(json(text)).append("\"}"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IFile log = write(results.getFile("Login.execution"), "{\"name\":\"Login [run1]\",\"test\":\"Login\"," //$NON-NLS-1$ //$NON-NLS-2$
				+ "\"verdictLists\":[{\"type\":\"allTypes\",\"events\":[" + events + "]}]}"); //$NON-NLS-1$ //$NON-NLS-2$
		IFile stats = write(results.getFile("Login.trcmxmi"), "testLog=" + log.getFullPath()); //$NON-NLS-1$ //$NON-NLS-2$
		LtWorkspace.INSTANCE.getRoot().findFile(testFile.getFullPath()).getResults().add(new ITestFile.Result(stats, testFile));

		LTTest test = new LTTest("Login"); //$NON-NLS-1$
		ApplicationContext application = new ApplicationContext();
		test.add(application);
		List<TestStep> testSteps = new ArrayList<>();
		for (String[] step : steps) {
			TestStep testStep = new TestStep(step[0]);
			application.add(testStep);
			testSteps.add(testStep);
		}
		LoadTestEditor editor = (LoadTestEditor) IDE.openEditor(window.getActivePage(), testFile, true);
		editor.setTest(test);

		// the run ends
		ExecutionControllerData run = new ExecutionControllerData();
		run.protocols = new String[] { "com.ibm.rational.test.lt.feature.mobileweb" }; //$NON-NLS-1$
		run.statsSessionFile = stats;
		run.monitorName = "Login [run1]"; //$NON-NLS-1$
		for (IRPTRunStatusListener_90 listener : WebGuiScreens.<IRPTRunStatusListener_90> contributions(RUN_STATUS_LISTENERS)) {
			if (listener.isEnabled()) {
				listener.setExecutionInfo(run);
				listener.propertyChange(new PropertyChangeEvent(run, "status", "RUNNING", "DONE")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		Display display = window.getShell().getDisplay();
		while (display.readAndDispatch()) {
			// the updates the listeners left to the UI thread
		}
		print("After the run", editor, testSteps); //$NON-NLS-1$

		// the details of the second step, with its "update test step" button, beside the editor, whose toolbar has
		// "Update Test Steps" for the steps selected
		TestStep second = testSteps.get(1);
		Dialog details = new Dialog(window.getShell()) {
			{
				setShellStyle(SWT.DIALOG_TRIM | SWT.MODELESS);
				setBlockOnOpen(false);
			}

			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText("Step " + second.getId()); //$NON-NLS-1$
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				new Label(area, SWT.NONE).setText(describe(second));
				new UpdateTestResultsAction(editor, second, TestAnnotationCacheUtil.getWebUIStepData(editor, second), area);
				return area;
			}

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
			}
		};
		details.open();
		Shell shell = details.getShell();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		print("When the step details were closed", editor, testSteps); //$NON-NLS-1$
		editor.doSave(null);
		window.getActivePage().closeEditor(editor, false);
		ResourcesPlugin.getWorkspace().save(true, null);
	}

	private static void print(String when, LoadTestEditor editor, List<TestStep> steps) {
		System.out.println(when + (editor.isDirty() ? " (test changed):" : ":")); //$NON-NLS-1$ //$NON-NLS-2$
		for (TestStep step : steps) {
			System.out.println("  " + describe(step)); //$NON-NLS-1$
		}
	}

	private static String describe(TestStep step) {
		return step.getId() + ": element " + step.getMoebElementProperties() + ", page " //$NON-NLS-1$ //$NON-NLS-2$
				+ (step.getSnapshot() == null ? "none" : step.getSnapshot().width + "x" + step.getSnapshot().height) //$NON-NLS-1$ //$NON-NLS-2$
				+ ", properties " + step.getProperties(); //$NON-NLS-1$
	}

	/** A page of 320x200 with a button at x, y. */
	private static void snapshot(Display display, File file, int x, int y) {
		Image image = new Image(display, 320, 200);
		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, 320, 200);
		gc.setBackground(display.getSystemColor(SWT.COLOR_DARK_BLUE));
		gc.fillRectangle(x, y, 120, 30);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		loader.save(file.getPath(), SWT.IMAGE_PNG);
	}

	private static IFile write(IFile file, String content) throws CoreException {
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
