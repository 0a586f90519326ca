package com.hcl.test.examples.host;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The host application: starts the workbench, opens the screen named by the first argument that is not an option
 * (see {@link Screens}), and closes the workbench when the screen is closed.
 */
public class HostApplication implements IApplication {
	private static final String PERSPECTIVE_ID = "com.hcl.test.examples.host.perspective"; //$NON-NLS-1$

	/** The window's one perspective: the editor area, where the host opens a plug-in's editors. */
	public static class Perspective implements IPerspectiveFactory {
		@Override
		public void createInitialLayout(IPageLayout layout) {
		}
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		List<String> screen = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			if (!screen.isEmpty()) {
				screen.add(args[i]);
			} else if (args[i].startsWith("-eclipse.")) { //$NON-NLS-1$
				i++; // an option of the secure storage, with its value
			} else if (!args[i].startsWith("-")) { //$NON-NLS-1$
				screen.add(args[i]);
			}
		}
		if (screen.isEmpty()) {
			System.err.println("Usage: <screen> [<arguments>]; screens: " + Screens.names()); //$NON-NLS-1$
			return Integer.valueOf(2);
		}
		Display display = PlatformUI.createDisplay();
		try {
			Advisor advisor = new Advisor(screen.get(0), screen.subList(1, screen.size()));
			PlatformUI.createAndRunWorkbench(display, advisor);
			return advisor.failed ? Integer.valueOf(1) : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	private static class Advisor extends WorkbenchAdvisor {
		private final String screen;
		private final List<String> args;
		boolean failed;

		Advisor(String screen, List<String> args) {
			this.screen = screen;
			this.args = args;
		}

		@Override
		public String getInitialWindowPerspectiveId() {
			return PERSPECTIVE_ID;
		}

		@Override
		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			configurer.setTitle("Host: " + screen + " " + String.join(" ", args)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return new WorkbenchWindowAdvisor(configurer);
		}

		@Override
		public void postStartup() {
			Display.getCurrent().asyncExec(() -> {
				IWorkbenchWindow window = getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow();
				try {
					Screens.open(screen, window, args);
				} catch (Throwable e) {
					failed = true;
					e.printStackTrace();
				} finally {
					getWorkbenchConfigurer().getWorkbench().close();
				}
			});
		}
	}
}
