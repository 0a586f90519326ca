package com.hcl.test.examples.host;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * The screens the host opens as its menus would, by name. Each plug-in's part adds its own.
 */
public final class Screens {

	/** Opens one screen in the workbench window and returns when it is closed. */
	public interface Screen {
		void open(IWorkbenchWindow window, List<String> args) throws Exception;
	}

	private static final Map<String, Screen> SCREENS = new TreeMap<>();

	static {
		// Window > Preferences, on the page of the given id, as any plug-in registers it
		SCREENS.put("preferences", (window, args) -> PreferencesUtil //$NON-NLS-1$
				.createPreferenceDialogOn(window.getShell(), args.isEmpty() ? null : args.get(0), null, null).open());
		QsScreens.register(SCREENS);
		RmScreens.register(SCREENS);
		WebGuiScreens.register(SCREENS);
	}

	private Screens() {
	}

	public static String names() {
		return String.join(", ", SCREENS.keySet()); //$NON-NLS-1$
	}

	static void open(String name, IWorkbenchWindow window, List<String> args) throws Exception {
		Screen screen = SCREENS.get(name);
		if (screen == null) {
			throw new IllegalArgumentException("No screen " + name + "; screens: " + names()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		screen.open(window, args);
	}
}
